-- Schema of leaguedb.sqlite, the database that Databasehelper.createDatabase copies from the
-- assets on a first start. Its tables start empty; a data sync (AsynchTaskClass) and the
-- notification screens fill them. Remake the file after a change here:
--   rm -f leaguedb.sqlite && sqlite3 leaguedb.sqlite < leaguedb.sql
-- Numeric columns are INTEGER, so the text the inserts bind is stored as numbers and the
-- rank, RecordRank and id orderings are numeric. The integer primary keys make Menu and
-- MenuDetails rows replace by id, the unique notif_id makes Notification rows replace by it.

PRAGMA user_version = 2;

CREATE TABLE Homepage (
    bgImage TEXT,
    bottomText TEXT
);

CREATE TABLE Menu (
    id INTEGER PRIMARY KEY,
    menus TEXT,
    rank INTEGER,
    templateType TEXT,
    subsectionsorting INTEGER
);

CREATE TABLE MenuDetails (
    id INTEGER PRIMARY KEY,
    recordId INTEGER,
    templateType TEXT,
    rank INTEGER,
    fontFormatLabel TEXT,
    labelPosition INTEGER,
    fontFormat TEXT,
    fieldType TEXT,
    menuId INTEGER,
    title TEXT,
    value TEXT,
    parentMenuDtlsId INTEGER,
    TitleID INTEGER,
    RecordRank INTEGER
);

-- A pushed notification is stored without userId and createDate: it is kept for a logged-out
-- user (userId 0) and dated when it arrives, in epoch milliseconds like the synced ones.
CREATE TABLE Notification (
    id INTEGER PRIMARY KEY,
    notif_id INTEGER UNIQUE,
    userId INTEGER DEFAULT 0,
    parentMenuDtlsId INTEGER,
    recordid INTEGER,
    value TEXT,
    createDate TEXT DEFAULT (CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)),
    menuId INTEGER,
    ReadUnreadFlag INTEGER
);
