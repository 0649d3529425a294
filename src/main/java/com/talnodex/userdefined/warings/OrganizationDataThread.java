/*
 * Builds, on a background Runnable, the organization list shown for one member code and reports it
 * to a Handler. run() loads that member and every node through OrganizationDataManager and lays
 * out a depth-first list with levels. It then filters and annotates the list according to
 * jumpType, using countPersonsNum and parserOrganizationE to count employees under each
 * department, while parserOrganizationD produces the ordered subtree. The result goes out in an
 * ORGANIZATION_SUCCESS_MSG as a DepartmentInfo holding the list plus a serialized deep copy;
 * missing data yields ORGANIZATION_ERR_MSG instead.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.log.HLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Holds its inputs in fields set once by the constructor; run() only reads them and never
 * reassigns any of them.
 */
public class OrganizationDataThread implements Runnable {
    
    
    private String code;
    private Handler handler;
    private Context context;
    /**
     * Selects the post-processing in run(): 0, 1, 3, 4 and 5 filter employees and empty
     * departments, 0 also adds grey points and 5 adds visit counts, 2 only counts employees, and
     * any other value leaves the list as built.
     */
    private int jumpType;
    /**
     * Together with greyTime, only passed on as query arguments to the grey point lookup for jump
     * type 0 and the visit lookup for jump type 5.
     */
    private Double greyRate;
    private int greyTime;
    /**
     * Codes of employees to keep for jump types 0, 1, 3, 4 and 5; an employee whose code is absent
     * is dropped, and a null or empty list queues every node for removal.
     */
    private ArrayList<String> codes;
    
    /**
     * Stores the arguments without checks; handler must be non-null because every path through
     * run() ends by sending a message through it.
     */
    public OrganizationDataThread(Handler handler,Context context,String code, int jumpType,
            Double greyRate, int greyTime,ArrayList<String> codes){
        this.code = code;
        this.handler = handler;
        this.context = context;
        this.jumpType = jumpType;
        this.greyRate = greyRate;
        this.greyTime = greyTime;
        this.codes = codes;
        
    }
    
    
    @Override
    public void run() {
        // 根据跳转类型的不同，查询出当前类型的过滤后的组织结构
        
        OrganizationDataManager manager = new OrganizationDataManager(context);
        // If either me or the full list is null, only the error branch at the end of run()
        // executes.
        Department me = manager.getOrganizationByCode(code);
        ArrayList<Department> departments_all = manager.getDepartments();
        // 查询所有被排序 并展开的数组
        ArrayList<Department> departments_sort = new ArrayList<Department>();
        // 首先查询到我的根顶层，即我的最大组织架构，补全组织架构信息
        if (me != null && departments_all != null) {
            /******************************* 排序展开的组织信息 *****************************/
            // 判断是否是顶层
            if ("1".equals(me.getIsOwner())) {
                // For an owner the displayed root is me's parent, the node whose code equals me's
                // parentCode; if none matches, the error message is sent and run returns before
                // anything else.
                Department topOrganization = null;
                for (int i = 0; i < departments_all.size(); i++) {
                    if (me.getParentCode().equals(departments_all.get(i).getCode())) {
                        // 找到顶层对应的父节点
                        topOrganization = departments_all.get(i);
                        break;
                    }
                }
                if (topOrganization == null) {
                    Message msg = handler.obtainMessage();
                    msg.what = ReceiveActivity.ORGANIZATION_ERR_MSG;
                    handler.sendMessage(msg);
                    return;
                }
                // 添加顶层节点,默认都是展开状态
                String topCode = topOrganization.getCode();
                // The root sits at level 0 and its direct children at level 1; parserOrganizationD
                // gives each deeper node its parent's level plus one.
                topOrganization.setLevel(0);
                topOrganization.setOpen(1);
                // Employees directly under the root are appended before any department, so the
                // list reads root, its own staff, then each department followed at once by its
                // whole subtree.
                departments_sort.add(topOrganization);
                // 添加一级本级人员
                for (int i = 0; i < departments_all.size(); i++) {
                    Department e = departments_all.get(i);
                    if (topCode.equals(e.getParentCode())) {
                        // 找到顶层下的子节点
                        if ("1".equals(e.getIsEmployee())) {
                            e.setLevel(1);
                            departments_sort.add(e);
                        }
                    }
                }
                // 添加一级本级部门
                for (int i = 0; i < departments_all.size(); i++) {
                    Department d = departments_all.get(i);
                    if (topCode.equals(d.getParentCode())) {
                        // 找到父节点
                        if (!"1".equals(d.getIsEmployee())) {
                            // 如果是部门
                            d.setLevel(1);
                            d.setOpen(1);
                            departments_sort.add(d);
                            // 部门进行递归
                            parserOrganizationD(departments_sort, d, departments_all);
                        }
                    }
                }
            } else {
                // 如果当前是部门，查询到对应的父节点
                Department topOrganization = null;
                for (int i = 0; i < departments_all.size(); i++) {
                    if (me.getParentCode().equals(departments_all.get(i).getCode())) {
                        // 找到顶层对应的父节点
                        topOrganization = departments_all.get(i);
                        break;
                    }
                }
                // A non-owner gets a two-entry list, its parent and itself, without any children. A
                // parent that is not found is left out.
                if (topOrganization != null) {
                    departments_sort.add(topOrganization);
                }
                departments_sort.add(me);
            }
            
            /**************************** 结束 ************************************/
            
            /**************************** 获取已存在的组织结构 以及过滤掉没人的部门 ****************************/
            // 判断去掉的所有节点 ，以及是否要去判断部门下是否有人
            ArrayList<String> NoExistCodes = new ArrayList<String>();
            // NoExistCodes collects employee codes to drop, NoExistCodesD collects department
            // codes with nobody left after that.
            ArrayList<String> NoExistCodesD = new ArrayList<String>();
            switch (jumpType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    // 获取出去掉的所有人的code 进行移除
                    if (codes != null && codes.size() > 0) {
                        // An employee stays only if its code appears in codes; departments are
                        // never queued in this pass, so they all survive it.
                        for (int i = 0; i < departments_sort.size(); i++) {
                            Department d = departments_sort.get(i);
                            if ("1".equals(d.getIsEmployee())) {
                                // 如果是人员
                                // 判断是否再codes里面存在
                                boolean has = false; // 是否存在
                                for (int j = 0; j < codes.size(); j++) {
                                    if (codes.get(j).equals(d.getCode())) {
                                        has = true;
                                        break;
                                    }
                                }
                                if (!has) {
                                    // 不存在，添加到删除集合
                                    NoExistCodes.add(d.getCode());
                                }
                            }
                        }
                    }else{
                        // With no codes given, every node is queued, so the loop below removes
                        // every entry whose code is non-null.
                        for (int i = 0; i < departments_sort.size(); i++) {
                            Department d = departments_sort.get(i);
                            if (d != null) {
                                // 没有codes,所有节点的code都添加到移除集合里去
                                NoExistCodes.add(d.getCode());
                            }
                        }
                    }
                    // 移除人员
                    for (int i = 0; i < NoExistCodes.size(); i++) {
                        // Each queued code removes only the first entry with that code and then
                        // breaks, so a code queued twice removes two entries; null codes and null
                        // entries are skipped.
                        for (int j = 0; j < departments_sort.size(); j++) {
                            if(NoExistCodes.get(i) == null || departments_sort.get(j) == null){
                                
                            }else if (NoExistCodes.get(i).equals(departments_sort.get(j).getCode())) {
                                departments_sort.remove(j);
                                break;
                            }
                        }
                    }
                    /**************************** 结束 ************************************/
                    /**************************** 经过过滤的组织结构，再次获取出没人的部门，过滤掉 ****************************/
                    countPersonsNum(departments_sort);
                    // 通过 customerCount 来移除
                    for (int i = 0; i < departments_sort.size(); i++) {
                        // Counting ran after employees were removed, so customerCount reflects
                        // only remaining staff: a department whose two employees were both
                        // filtered out gets 0 and is dropped, while an emptied parent that still
                        // holds a staffed sub-department keeps a non-zero count.
                        Department d = departments_sort.get(i);
                        // A node with a null isEmployee gets a count from countPersonsNum but is
                        // never queued for removal here.
                        if (d != null && d.getIsEmployee() != null && !"1".equals(d.getIsEmployee())) {
                            // 如果是部门
                            if (d.getCustomerCount() == 0) {
                                // 人员数量为0
                                NoExistCodesD.add(d.getCode());
                            }
                        }
                    }
                    // 移除部门
                    for (int i = 0; i < NoExistCodesD.size(); i++) {
                        for (int j = 0; j < departments_sort.size(); j++) {
                            if (NoExistCodesD.get(i).equals(departments_sort.get(j).getCode())) {
                                departments_sort.remove(j);
                                break;
                            }
                        }
                    }
                    /** *************************** 上述功能，得到了最终的数组 ******************************** */
                    if(jumpType == 0){
                        // 补充灰度信息
                        GreyRateDataManager  gpManager = new GreyRateDataManager(context);
                        // When several grey points share a code, the last one in gps sets the
                        // node's greyRate; nodes with no match keep whatever value they already
                        // had.
                        ArrayList<GreyPoint>  gps = gpManager.getGreyPointByRateAndTime(greyRate, greyTime);
                        // 补充数据
                        for (int i = 0; i < gps.size(); i++) {
                            for (int j = 0; j < departments_sort.size(); j++) {
                                if(gps.get(i).getCode().equals(departments_sort.get(j).getCode())){
                                    // 是同一个 则查询到最大灰度提示点赋值进去
                                    departments_sort.get(j).setGreyRate(gps.get(i).getGrayPoint());
                                }
                            }
                        }
                    }
                    if(jumpType == 5){
                        // 查询出销售力的数据 --- 已拜访
                        VisitDataManager visitManager = new VisitDataManager(context);
                        // The visit lookup takes the same greyRate and greyTime arguments; each
                        // matching node gets that record's allVisit, the last match again winning.
                        ArrayList<VisitBean> visits = visitManager.getGreyPointByRateAndTime(greyRate,greyTime);
                        // 补充数据
                        for (int i = 0; i < visits.size(); i++) {
                            for (int j = 0; j < departments_sort.size(); j++) {
                                if(visits.get(i).getCode().equals(departments_sort.get(j).getCode())){
                                    // 是同一个 则把拜访数赋值进去
                                    HLog.i("OrganizationDataThread", "获取到的数据拜访: ---------------->" + visits.get(i).getAllVisit() +" code:"+departments_sort.get(j).getCode());
                                    departments_sort.get(j).setAllVisit(visits.get(i).getAllVisit());
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // Jump type 2 keeps every node and only fills customerCount.
                    countPersonsNum(departments_sort);
                    break;
                default:
                    break;
            }
            
            DepartmentInfo info = new DepartmentInfo();
            try {
                // The copy is written and read back through Java serialization, so departments_all
                // holds Department instances distinct from those in departments_sort, and later
                // changes to one list's nodes do not show in the other.
                info.setDepartments_all(copyBySerialize(departments_sort));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Message msg = handler.obtainMessage();
                msg.what = ReceiveActivity.ORGANIZATION_ERR_MSG;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = handler.obtainMessage();
                msg.what = ReceiveActivity.ORGANIZATION_ERR_MSG;
                handler.sendMessage(msg);
            }
            // departments_sort is handed over as is, holding the same objects whose levels, open
            // flags and counts were set above.
            info.setDepartments_sort(departments_sort);
            // 查询结束，给handler发送消息
            Message msg = handler.obtainMessage();
            // The receiver gets the DepartmentInfo as msg.obj.
            msg.what = ReceiveActivity.ORGANIZATION_SUCCESS_MSG;
            msg.obj = info;
            handler.sendMessage(msg);
            
        } else {
            // 获取不到对应的组织结构信息
            Message msg = handler.obtainMessage();
            msg.what = ReceiveActivity.ORGANIZATION_ERR_MSG;
            handler.sendMessage(msg);
        }
    }
   /**
     * 统计人数给数据对象
     */
    private void countPersonsNum(ArrayList<Department> departments_sort){
        // Every non-employee node, including one whose isEmployee is null, gets customerCount set
        // to the number of employees beneath it at any depth among the nodes still in this list;
        // the one-element array lets the recursive helper add to a single total. Example:
        // department A with two employees and sub-department B holding three gets 5, and B gets 3.
        for (int i = 0; i < departments_sort.size(); i++) {
            Department d = departments_sort.get(i);
            if (d != null && !"1".equals(d.getIsEmployee())) {
                // 如果是部门
                int[] count = new int[1];
                parserOrganizationE(departments_sort, d, count);
                d.setCustomerCount(count[0]);
            }
        }
    }
    
    //由父节点，递归补全部门下所有人员信息的数量，包括下级部门
    private void parserOrganizationE(ArrayList<Department> departments,Department d, int [] count) {
        // Scans the whole list on each call: an employee whose parentCode equals d's code adds
        // one, and a child department is followed recursively so its staff add to the same count.
        // Matching goes by parent codes, not list position, so the list's order does not affect
        // the result.
        for (int i=0; i < departments.size(); i++) {
            Department e = departments.get(i);
            if(e == null || d == null){
                
            }else if ("1".equals(e.getIsEmployee())) {
                if(d.getCode().equals(e.getParentCode())){
                    // 如果找到父节点 则添加子节点
                    count[0] = count[0] + 1;
                }
            } else {
                // 两个code都为空时跳过
                if (d.getCode() == null && e.getParentCode() == null) {
                    continue;
                }
                if (d.getCode().equals(e.getParentCode())) {
                    //递归
                    parserOrganizationE(departments,e, count);
                }
            }
        }
    }
    
    
    // 排序+添加部门下的人员
    private void parserOrganizationD(ArrayList<Department> departments_sort, Department d,
            ArrayList<Department> departments_all) {
        // 遍历当前部门下的人员 - 肯定在后面，此数据以后，进行递归部门下面的结构树
        for (int i = 0; i < departments_all.size(); i++) {
            // Two passes over the full list: first d's direct employees, then each child
            // department, which is appended, marked open and expanded at once before the next
            // sibling, giving depth-first order with staff before sub-departments at every level.
            Department child = departments_all.get(i);
            if (d.getCode().equals(child.getParentCode())) {
                // 找到父节点
                if ("1".equals(child.getIsEmployee())) {
                    // 如果该节点是人 添加到父节点之后
                    // 设置level
                    child.setLevel(d.getLevel() + 1);
                    departments_sort.add(child);
                }
            }
        }
        // 在该部门下 遍历 所有的部门
        for (int i = 0; i < departments_all.size(); i++) {
            Department child = departments_all.get(i);
            if (d.getCode().equals(child.getParentCode())) {
                // 找到父节点
                if (!"1".equals(child.getIsEmployee())) {
                    // 如果添加是部门，则递归其下的所有数据
                    // 如果是部门，设置level 和 添加
                    child.setLevel(d.getLevel() + 1);
                    child.setOpen(1);
                    departments_sort.add(child);
                    // 递归
                    parserOrganizationD(departments_sort, child, departments_all);
                }
            }
        }
    }
    
    /**
     * Makes a deep copy of src by writing it to an in-memory byte stream and reading it back; an
     * object that cannot be serialized makes writeObject throw an IOException, which run() reports
     * as ORGANIZATION_ERR_MSG.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList copyBySerialize(ArrayList src) throws IOException,
            ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        
        ByteArrayInputStream byteIn = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (ArrayList) in.readObject();
    }



   

}
