-- Stand-in for the app's SQL Server database Rdtserver, on PostgreSQL (stubs/sqlserver.sh runs
-- it): the tables with the columns that the app reads and writes, in schema dbo, and no rows.
CREATE SCHEMA IF NOT EXISTS dbo;
SET search_path = dbo;

CREATE TABLE IF NOT EXISTS Addetti (
    addetto varchar(20) PRIMARY KEY, password varchar(20), descrizione varchar(50), tipo char(1));

CREATE TABLE IF NOT EXISTS disposizioni (
    dsp_dit varchar(3), dsp_rep varchar(1), dsp_num int, dsp_prg int,
    dt_fine timestamp, mt_teorici numeric(12,2), chili numeric(12,2),
    PRIMARY KEY (dsp_dit, dsp_rep, dsp_num, dsp_prg));

CREATE TABLE IF NOT EXISTS disp_lavorazioni (
    dsp_dit varchar(3), dsp_rep varchar(1), dsp_num int, dsp_prg int,
    progressivo int, lavorazione int, saldata int NOT NULL DEFAULT 0,
    PRIMARY KEY (dsp_dit, dsp_rep, dsp_num, dsp_prg, progressivo));

CREATE TABLE IF NOT EXISTS gruppi_lavorazioni (
    ditta varchar(3), lavorazione int, gruppo varchar(4), PRIMARY KEY (ditta, lavorazione));

CREATE TABLE IF NOT EXISTS disp_macchina (
    flg_gest char(1), reparto varchar(1), dsp_dit varchar(3), dsp_rep varchar(1), dsp_num int,
    dsp_prg int, progressivo int, lavorazione int, progress_dopo int, lavoraz_dopo int,
    lav_fatte varchar(10), carrello int, macchina int, addetto varchar(20),
    dt_inizio timestamp, dt_fine timestamp, flg_rilav char(1),
    tempo_oss int, tempo_produz int, metri numeric(12,2), chili numeric(12,2));

CREATE TABLE IF NOT EXISTS macchine (
    macchina int PRIMARY KEY, cau_id int, mac_cau_inizio timestamp);
