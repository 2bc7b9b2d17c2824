-- Baan IV company 550 tables of the Baan adapter's sample (played by H2 in MSSQLServer mode): the
-- columns the adapter reads and writes, and the rows it reads. Run at each connection (the DSN's
-- INIT), so it creates only what is missing. hash1 is Baan's primary index.
-- customers
CREATE TABLE IF NOT EXISTS ttccom010550 (
  t_cuno VARCHAR(35), t_ctit VARCHAR(35), t_nama VARCHAR(35), t_namb VARCHAR(35), t_namc VARCHAR(35), t_namd VARCHAR(35), t_name VARCHAR(35), t_namf VARCHAR(35),
  t_pstc VARCHAR(35), t_creg VARCHAR(35), t_pcpr VARCHAR(35), t_pctx VARCHAR(35), t_pctf VARCHAR(35), t_crte VARCHAR(35), t_cdel VARCHAR(35), t_ccor VARCHAR(35),
  t_refa VARCHAR(35), t_refp VARCHAR(35), t_osno VARCHAR(35), t_telp VARCHAR(35), t_telx VARCHAR(35), t_tefx VARCHAR(35), t_seak VARCHAR(35), t_cbrn VARCHAR(35),
  t_cban VARCHAR(35), t_cfrw VARCHAR(35), t_cpay VARCHAR(35), t_ccrs VARCHAR(35), t_cdec VARCHAR(35), t_ccty VARCHAR(35), t_clan VARCHAR(35), t_ccur VARCHAR(35),
  t_ccic VARCHAR(35), t_rfci VARCHAR(35), t_edci VARCHAR(35), t_mrem VARCHAR(35), t_cinm VARCHAR(35), t_lidt VARCHAR(35), t_ccus VARCHAR(35), t_cpls VARCHAR(35),
  t_pldd VARCHAR(35), t_cfcg VARCHAR(35), t_ccsu VARCHAR(35), t_fovn VARCHAR(35), t_lvdt VARCHAR(35), t_paym VARCHAR(35), t_mstm VARCHAR(35), t_cadr VARCHAR(35),
  t_cotp VARCHAR(35), t_geoc_l VARCHAR(35), t_crbu VARCHAR(35), t_crat VARCHAR(35),
  t_comp INT, t_sndr INT, t_crep INT, t_cvyn INT, t_eded INT, t_cnpa INT, t_itpr INT, t_ncin INT,
  t_infq INT, t_back INT, t_scom INT, t_cryr INT, t_inrl INT, t_iscn INT, t_prio INT, t_trtm INT,
  t_ackx INT, t_txta INT, t_crra INT, t_Refcntd INT, t_Refcntu INT,
  t_crlr FLOAT, t_clin FLOAT, t_buor FLOAT, t_buin FLOAT, t_odis FLOAT, t_tovr_1 FLOAT, t_tovr_2 FLOAT, t_tovr_3 FLOAT,
  t_tovr_4 FLOAT, t_tovr_5 FLOAT,
  hash1 VARBINARY(128), hash2 VARBINARY(128), hash3 VARBINARY(128), hash4 VARBINARY(128), hash5 VARBINARY(128), hash6 VARBINARY(128), hash7 VARBINARY(128),
  PRIMARY KEY (hash1)
);
-- sales orders
CREATE TABLE IF NOT EXISTS ttdsls040550 (
  t_orno INT, t_comp INT, t_corg INT, t_crep INT, t_cvyn INT, t_futo INT, t_bkyn INT, t_cblc INT,
  t_prno INT, t_scom INT, t_txta INT, t_txtb INT, t_agen INT, t_Refcntd INT, t_Refcntu INT,
  t_cuno VARCHAR(35), t_cper VARCHAR(35), t_cpay VARCHAR(35), t_cotp VARCHAR(35), t_ccur VARCHAR(35), t_ccor VARCHAR(35), t_cdel VARCHAR(35), t_cfcg VARCHAR(35),
  t_ccrs VARCHAR(35), t_cfrw VARCHAR(35), t_cpls VARCHAR(35), t_pldd VARCHAR(35), t_pcpr VARCHAR(35), t_pctx VARCHAR(35), t_ccty VARCHAR(35), t_clan VARCHAR(35),
  t_cdec VARCHAR(35), t_crte VARCHAR(35), t_cbrn VARCHAR(35), t_creg VARCHAR(35), t_refa VARCHAR(35), t_refb VARCHAR(35), t_ctrj VARCHAR(35), t_eono VARCHAR(35),
  t_odat DATETIME, t_ddat DATETIME, t_prdt DATETIME,
  t_odis FLOAT, t_fcrt FLOAT, t_rats FLOAT, t_ratf FLOAT,
  hash1 VARBINARY(128), hash2 VARBINARY(128), hash3 VARBINARY(128), hash4 VARBINARY(128), hash5 VARBINARY(128),
  PRIMARY KEY (hash1)
);
-- sales order lines
CREATE TABLE IF NOT EXISTS ttdsls041550 (
  t_orno INT, t_pono INT, t_drct INT, t_opol INT, t_sdsc INT, t_plev INT, t_dlev_1 INT, t_dlev_2 INT,
  t_dlev_3 INT, t_dmth_1 INT, t_dmth_2 INT, t_dmth_3 INT, t_isss INT, t_porn INT, t_ppon INT, t_cono INT,
  t_posi INT, t_qono INT, t_qpon INT, t_invr INT, t_lsel INT, t_scom INT, t_txta INT, t_Refcntd INT,
  t_Refcntu INT,
  t_cuno VARCHAR(35), t_item VARCHAR(35), t_cntr VARCHAR(35), t_cpva VARCHAR(35), t_cups VARCHAR(35), t_citg VARCHAR(35), t_csgs VARCHAR(35), t_cuqs VARCHAR(35),
  t_cdis_1 VARCHAR(35), t_cdis_2 VARCHAR(35), t_cdis_3 VARCHAR(35), t_ccty VARCHAR(35), t_cvat VARCHAR(35), t_cwar VARCHAR(35), t_cprj VARCHAR(35), t_ttyr VARCHAR(35),
  t_revi VARCHAR(35), t_clot VARCHAR(35), t_cdel VARCHAR(35), t_ctrj VARCHAR(35), t_citt VARCHAR(35), t_eono VARCHAR(35), t_epos VARCHAR(35), t_eseq VARCHAR(35),
  t_pric FLOAT, t_stpr FLOAT, t_cvps FLOAT, t_oqua FLOAT, t_cvqs FLOAT, t_leng FLOAT, t_widt FLOAT, t_thic FLOAT,
  t_disc_1 FLOAT, t_disc_2 FLOAT, t_disc_3 FLOAT, t_ldam_1 FLOAT, t_ldam_2 FLOAT, t_ldam_3 FLOAT, t_stdc FLOAT, t_amta FLOAT,
  t_dqua FLOAT, t_bqua FLOAT,
  t_odat DATETIME, t_ddta DATETIME, t_prdt DATETIME,
  hash1 VARBINARY(128), hash2 VARBINARY(128), hash3 VARBINARY(128), hash4 VARBINARY(128), hash5 VARBINARY(128), hash6 VARBINARY(128),
  PRIMARY KEY (hash1)
);
-- EDI messages received
CREATE TABLE IF NOT EXISTS ttcedi701550 (
  t_reno VARCHAR(35), t_bano VARCHAR(35), t_orga VARCHAR(35), t_mess VARCHAR(35), t_netw VARCHAR(35), t_msno VARCHAR(35), t_prno VARCHAR(35), t_koor VARCHAR(35),
  t_user VARCHAR(35),
  t_ckon INT, t_orno INT, t_mest INT, t_sent INT, t_rcvt INT, t_prct INT, t_mstt INT, t_test INT,
  t_btno INT, t_Refcntd INT, t_Refcntu INT,
  t_send DATETIME, t_rcvd DATETIME, t_prcd DATETIME,
  hash1 VARBINARY(128), hash2 VARBINARY(128), hash3 VARBINARY(128), hash4 VARBINARY(128), hash5 VARBINARY(128), hash6 VARBINARY(128),
  PRIMARY KEY (hash1)
);
-- first free numbers: kind 3 (sales orders), series 1 and 2
CREATE TABLE IF NOT EXISTS ttcmcs047550 (t_ckon INT, t_grno INT, t_ffno INT, PRIMARY KEY (t_ckon, t_grno));
INSERT INTO ttcmcs047550 SELECT 3, 1, 1 WHERE NOT EXISTS (SELECT 1 FROM ttcmcs047550 WHERE t_ckon = 3 AND t_grno = 1);
INSERT INTO ttcmcs047550 SELECT 3, 2, 1 WHERE NOT EXISTS (SELECT 1 FROM ttcmcs047550 WHERE t_ckon = 3 AND t_grno = 2);
-- employees
CREATE TABLE IF NOT EXISTS ttccom001550 (t_emno INT PRIMARY KEY, t_nama VARCHAR(35));
INSERT INTO ttccom001550 SELECT 101, 'John Smith' WHERE NOT EXISTS (SELECT 1 FROM ttccom001550 WHERE t_emno = 101);
-- service order priorities
CREATE TABLE IF NOT EXISTS ttssma304550 (t_prno INT PRIMARY KEY, t_desc VARCHAR(35));
INSERT INTO ttssma304550 SELECT 1, 'Urgent' WHERE NOT EXISTS (SELECT 1 FROM ttssma304550 WHERE t_prno = 1);
-- service orders
CREATE TABLE IF NOT EXISTS ttssma301550 (t_orno INT PRIMARY KEY, t_cuno VARCHAR(35), t_ddt1 DATETIME,
  t_prno TINYINT, t_emno INT, t_desc VARCHAR(60), t_telp VARCHAR(35));
INSERT INTO ttssma301550 SELECT 7001, '  4242', '2026-12-01', 1, 101, 'Printer jammed', '555-0100'
  WHERE NOT EXISTS (SELECT 1 FROM ttssma301550 WHERE t_orno = 7001);
-- open items of customers: invoices (t_dbcr 1, t_catg 3) and the receipts paid on them (t_dbcr 2,
-- t_catg 10, t_cinv the invoice)
CREATE TABLE IF NOT EXISTS ttfacr200550 (t_cuno VARCHAR(35), t_fyer INT, t_odoc INT, t_otyp VARCHAR(3),
  t_dcdt DATETIME, t_amth FLOAT, t_dbcr INT, t_catg INT, t_cinv INT, PRIMARY KEY (t_otyp, t_odoc));
INSERT INTO ttfacr200550 SELECT '  4242', 2026, 3001, 'INV', '2026-11-02', 500.0, 1, 3, 3001
  WHERE NOT EXISTS (SELECT 1 FROM ttfacr200550 WHERE t_otyp = 'INV' AND t_odoc = 3001);
INSERT INTO ttfacr200550 SELECT '  4242', 2026, 4001, 'RCP', '2026-11-20', 200.0, 2, 10, 3001
  WHERE NOT EXISTS (SELECT 1 FROM ttfacr200550 WHERE t_otyp = 'RCP' AND t_odoc = 4001);
