/*
 * Supplies the main menu modules from ModuleParser, reordered so that module "29" comes first and
 * module "84" second.
 */
package com.talnodex.server;

import android.content.Context;
import android.os.Handler;

import com.talnodex.dao.Modules;
import com.talnodex.util.ModuleParser;

import java.util.ArrayList;

public class MyWorkFragmentHandler {

    public MyWorkFragmentHandler(Context context, Handler handler) {
        super();
    }

    public ArrayList<Modules> initMenuInfo() {
        return sortModules(ModuleParser.getMainModules());
    }

    // moves module "29" to the front and module "84" to the second position
    private ArrayList<Modules> sortModules(ArrayList<Modules> modules) {
        // Scans from the end and stops at the first hit, so only the last "29" in the list is
        // moved.
        for (int i = modules.size() - 1;i >= 0;i --) {
            Modules modu = modules.get(i);
            if (modu.getId().equals("29") ) {
                modules.remove(i);
                modules.add(0,modu);
                break;
            }
        }
        for (int i = modules.size() - 1;i >= 0;i --) {
            Modules modu = modules.get(i);
            if (modu.getId().equals("84") ) {
                modules.remove(i);
                // Math.min covers the case where removing "84" emptied the list. A list holding
                // only "84" is empty at this point, so the module goes back at index 0.
                modules.add(Math.min(1, modules.size()),modu);
            }
        }
        return modules;
    }

}
