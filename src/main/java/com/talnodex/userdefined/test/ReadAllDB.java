/*
 * Generates Java source fragments from the live database schema and writes them to names.java on
 * external storage. outPutStream calls getAllCoulumn, which opens a cursor on each table in
 * TsSqliteHelper.TAB_NAMES only to read its column names. From those names it builds three
 * sections: per-table put calls, HashMap declarations and else-if lookup branches. The constructor
 * must run first, since it obtains the DbOperator used for the queries.
 */
package com.talnodex.userdefined.test;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.TsSqliteHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ReadAllDB {
    private Context context;
    private DbOperator operator;

    public ReadAllDB(Context context) {
        this.context = context;
        operator = DbOperator.getInstance(context);
    }

    private ArrayList<StringBuilder> getAllCoulumn() {
        String[] tableNames = TsSqliteHelper.TAB_NAMES;
        ArrayList<StringBuilder> resultList = new ArrayList<StringBuilder>();
        StringBuilder sb;
        for (int i = 0; i < tableNames.length; i++) {
            // All-null arguments query every row; only the column names are read, and the cursor
            // is closed at once.
            Cursor cursor = operator.query(tableNames[i], null, null, null,
                    null, null, null);
            String[] columns = cursor.getColumnNames();
            cursor.close();
            sb = new StringBuilder();
            resultList.add(sb);
            sb.append("\r\n");
            sb.append("//");
            sb.append(tableNames[i]);
            sb.append("\r\n");
            sb.append("\r\n");
            // Underscores are dropped to form the variable name, so a table "user_info" yields
            // lines like userinfo.put("id","id");.
            String name = tableNames[i].replace("_", "");
            for (int j = 0; j < columns.length; j++) {
                sb.append(name + ".put(" + "\"" + columns[j] + "\"" + ","
                        + "\"" + columns[j] + "\"" + ");");
                sb.append("\r\n");
            }
        }
        // A line of asterisks separates the sections in the output.
        resultList
                .add(new StringBuilder().append("***************************************")
                        .append("\r\n"));
        for (int k = 0; k < tableNames.length; k++) {
            sb = new StringBuilder();
            resultList.add(sb);
            String name = tableNames[k].replace("_", "");
            sb.append("HashMap<String, String> " + name
                    + " = new HashMap<String, String>();");
            sb.append("\r\n");
        }
        resultList
                .add(new StringBuilder().append("***************************************")
                        .append("\r\n"));
        for (int t = 0; t < tableNames.length; t++) {
            sb = new StringBuilder();
            resultList.add(sb);
            String name = tableNames[t].replace("_", "");
            // Each branch starts with else if and ends with a bare brace and no line break, so the
            // next branch follows on the same line.
            sb.append("else if (tablename.equals(" + "\"" + tableNames[t]
                    + "\")" + "\r\n");
            sb.append("&& " + name + ".containsKey(key)) {");
            sb.append("\r\n");
            sb.append("return " + name + ".get(key);");
            sb.append("\r\n");
            sb.append("}");
        }
        return resultList;
    }

    public void outPutStream() {
        ArrayList<StringBuilder> columns = getAllCoulumn();
        // mkdir creates only the last directory level; if it cannot be made, the FileWriter below
        // throws and the IOException is only printed.
        String dirPthString = Environment.getExternalStorageDirectory() + "/haha";
        File dir = new File(dirPthString);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dirPthString + "/names.java");
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter without append replaces any existing names.java.
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            String str;
            str = "";
            // All fragments are joined in list order into one string before a single write.
            for (int i = 0; i < columns.size(); i++) {
                str = str + columns.get(i).toString();
            }
            bufferedWriter.write(str);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed in finally, so the file handle is released even after a failed
            // write.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
