-- The tables that brivavo reads and writes, for PostgreSQL.
CREATE TABLE brivavo_transfer
(
	file_name varchar(64) NOT NULL,
	transfer_start_time timestamp,
	transfer_end_time timestamp,
	file_size bigint,
	transfer_rate double precision,
	data_id varchar(32),
	sms_id varchar(32),
	transfer_flag varchar(8)
);

CREATE TABLE asn_members
(
	association_id varchar(32) NOT NULL,
	program_id varchar(16),
	obset_id varchar(16),
	member_num varchar(16)
);
