CREATE TABLE AF_CONFIG (
  cfg_name VARCHAR(64) NOT NULL,
  cfg_adapter VARCHAR(64) NOT NULL,
  cfg_target VARCHAR(128) NOT NULL,
  cfg_xml CLOB,
  cfg_description VARCHAR(255),
  PRIMARY KEY (cfg_name, cfg_adapter, cfg_target)
)
