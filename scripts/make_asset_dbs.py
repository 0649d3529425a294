#!/usr/bin/env python3
"""Makes the SQLite databases that ship in src/main/assets (run once from the project root:
python3 scripts/make_asset_dbs.py). No database is edited by hand: each is built here from the
code's own schema and a few rows of plain demo data.

- ixnofenClientExperience.db  trial (demo) database: the tables seeded below, each created with
  the CREATE statement of util/db/TsSqliteHelper.onCreate copied out of the source; user_version
  stays 0, so the app's own onCreate adds every other table when it first opens the copy.
- im.db  trial IM contacts: table im_friend_info with the columns that im/dao/IMFriend declares
  (@Table/@Id/@Column), user_version 4 (CUR_DB_IM_VERSION of util/db/DaoConfigFactory).
- 3020202_emmsg.db  the IM SDK's own message store for the trial IM account 3020202. No code of
  the project creates or reads it, and the IM stand-in keeps messages in its own files: an empty
  database.
- area4.2.3.db  regions (province -> city): v30_md_area and v30_md_level2_area with the columns
  that TsSqliteHelper.getProvinces/getCitys/getCodeByName, ControlParams and MapIdConverter read;
  user_version 1 (the version DbOperator.getInstance(context, name) opens it with).
"""
import os
import re
import sqlite3

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, "src/main/assets")
JAVA = os.path.join(ROOT, "src/main/java/com/talnodex")


def read(path):
    with open(os.path.join(JAVA, path), encoding="utf-8") as f:
        return f.read()


def create_statement(source, table):
    """The CREATE statement for table in TsSqliteHelper's source: string literals joined by +."""
    m = re.search(r'execSQL\(\s*("create table if not exists %s\b.*?)\);' % re.escape(table),
                  source, re.S | re.I)
    if not m:
        raise SystemExit("no CREATE statement for " + table)
    return "".join(re.findall(r'"((?:[^"\\]|\\.)*)"', m.group(1)))


def fresh(name):
    path = os.path.join(ASSETS, name)
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def demo_db():
    helper = read("util/db/TsSqliteHelper.java")
    db = fresh("ixnofenClientExperience.db")
    for table in ("v30_md_customer", "v30_md_contacts", "ixnofen_notice_tb", "talnodex_self_info"):
        db.execute(create_statement(helper, table))
    customers = [
        (1, "C0001", "东城农资经营部", "1", 1, "-1", "张明", "13800000001", "北京市东城区王府井大街218号",
         "116.41080,39.91300", "dcnzjyb", 0),
        (2, "C0002", "朝阳种子门市", "1", 1, "-1", "李华", "13800000002", "北京市朝阳区建国路88号",
         "116.46000,39.90900", "cyzzms", 0),
        (3, "C0003", "海淀合作社", "2", 1, "-1", "王芳", "13800000003", "北京市海淀区中关村大街27号",
         "116.31600,39.98400", "hdhzs", 0),
    ]
    db.executemany("insert into v30_md_customer(id,code,name,cust_type,levels,parent_code,contact_1_name,"
                   "contact_1_tel,address,coordinate,name_py,status) values (?,?,?,?,?,?,?,?,?,?,?,?)", customers)
    db.executemany("insert into v30_md_contacts(id,code,status,contactsName,contactsTel) values (?,?,?,?,?)",
                   [("1", "C0001", 0, "张明", "13800000001"), ("2", "C0002", 0, "李华", "13800000002")])
    db.execute("insert into ixnofen_notice_tb(noticeTitle,noticeType,createTime,noticeContent,code,noticeSendTime) "
               "values (?,?,?,?,?,?)", ("欢迎使用体验版", "1", "2015-01-01 09:00:00",
                                        "体验版中的客户和通知都是演示数据。", "N0001", "2015-01-01 09:00:00"))
    db.execute("insert into talnodex_self_info(id,account,name,code,apkType,email,orgName,entCode,entName) "
               "values (?,?,?,?,?,?,?,?,?)", (1, "3020202", "体验用户", "3020202", "农资", "", "销售部",
                                              "DEMO", "体验企业"))
    db.commit()
    db.close()


def im_db():
    source = read("im/dao/IMFriend.java")
    table = re.search(r'@Table\(name\s*=\s*"(\w+)"\)', source).group(1)
    columns = re.findall(r'@Column\(column\s*=\s*"(\w+)"\)', source)
    db = fresh("im.db")
    db.execute('CREATE TABLE "%s" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, %s)'
               % (table, ", ".join('"%s" TEXT' % c for c in columns)))
    rows = [("3020203", "张明", "销售部", "业务员", "13800000001", "Z"),
            ("3020204", "李华", "销售部", "经理", "13800000002", "L")]
    db.executemany('insert into "%s" (loginId,name,department,position,telephone,sortLetter) values (?,?,?,?,?,?)'
                   % table, rows)
    db.execute("PRAGMA user_version = 4")
    db.commit()
    db.close()


def emmsg_db():
    db = fresh("3020202_emmsg.db")
    db.execute("PRAGMA user_version = 0")
    db.execute("VACUUM")
    db.close()


def area_db():
    db = fresh("area4.2.3.db")
    db.execute("create table v30_md_area(id integer primary key,code text,parent_code text,name text,"
               "levels integer,is_leaf text,description text,status integer default '0')")
    db.execute("create table v30_md_level2_area(id text primary key,name text)")
    areas = [
        (1, "110000", "-1", "北京市", 1, "0"), (2, "110100", "110000", "北京市", 2, "1"),
        (3, "310000", "-1", "上海市", 1, "0"), (4, "310100", "310000", "上海市", 2, "1"),
        (5, "130000", "-1", "河北省", 1, "0"), (6, "130100", "130000", "石家庄市", 2, "1"),
        (7, "130600", "130000", "保定市", 2, "1"),
        (8, "370000", "-1", "山东省", 1, "0"), (9, "370100", "370000", "济南市", 2, "1"),
        (10, "370200", "370000", "青岛市", 2, "1"),
    ]
    db.executemany("insert into v30_md_area(id,code,parent_code,name,levels,is_leaf) values (?,?,?,?,?,?)", areas)
    # 直辖市在该表中以重复的名字保存（见 MapIdConverter）
    db.executemany("insert into v30_md_level2_area(id,name) values (?,?)",
                   [("110100", "北京市北京市"), ("310100", "上海市上海市"), ("130100", "石家庄市"),
                    ("130600", "保定市"), ("370100", "济南市"), ("370200", "青岛市")])
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.close()


if __name__ == "__main__":
    os.makedirs(ASSETS, exist_ok=True)
    demo_db()
    im_db()
    emmsg_db()
    area_db()
    for name in ("ixnofenClientExperience.db", "im.db", "3020202_emmsg.db", "area4.2.3.db"):
        print(name, os.path.getsize(os.path.join(ASSETS, name)), "bytes")
