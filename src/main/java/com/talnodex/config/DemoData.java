package com.talnodex.config;

/**
 * 体验组织数据
 * 
 */
public class DemoData {

	/** 联系人展示信息 */
	/**
	 * 0 index 序号<br />
	 * 1 name 名称<br />
	 * 2 phone 电话<br />
	 * 3 jobtype 工种<br />
	 * 4 addr 部门<br />
	 * 5 remark email<br />
	 * 6 photoURL 头像地址<br />
	 */
	public static final String contact[][] = { { "0", "张三", "13800000000", "业务员", "销售一部", "demo@contacts.example",
			"http://a2.att.hudong.com/03/75/300000894811127789750295005_950.jpg" },
			{ "1", "李四", "13800000000", "业务员", "销售三部", "demo@contacts.example", "http://pic.58pic.com/58pic/13/78/80/76P58PICeiy_1024.jpg" },
			{ "2", "李世民", "13800000000", "业务员", "销售三部", "demo@contacts.example",
			"http://img4.mypsd.com.cn/20110510/Mypsd_41723_201105100839190019B.jpg" },
			{ "3", "王五", "13800000000", "业务员", "销售部猎鹰战队", "demo@contacts.example", "http://n.sinaimg.cn/default/20150120/-Sd--awzunex9185952.jpg" },
			{ "4", "王麻子", "13800000000", "研究员", "研究院", "demo@contacts.example", "http://n.sinaimg.cn/default/20150120/aOlj-avxeafs0240374.jpg" },
			{ "5", "赵六", "13800000000", "工程师", "研发中心", "demo@contacts.example", "http://n.sinaimg.cn/default/20150120/IblV-chmifpx4849183.jpg" },
			{ "6", "孙七", "13800000000", "工程师", "研发中心", "demo@contacts.example", "http://n.sinaimg.cn/default/20150120/-7W5-avxeafs0221340.jpg" },
			{ "7", "周八", "13800000000", "工程师", "研发中心", "demo@contacts.example", "http://n.sinaimg.cn/default/20150120/B34O-chmifpx4783128.jpg" },
			{ "8", "张飞", "13800000000", "业务员", "销售二部", "demo@contacts.example", "http://d1.sina.com.cn/201501/14/591691_470-313.jpg" },
			{ "9", "吴九", "13800000000", "业务员", "销售一部", "demo@contacts.example", "http://img1.gtimg.com/sports/pics/hv1/77/211/1778/115668332.jpg" },
			{ "10", "郑十", "13800000000", "业务员", "销售部猎鹰战队", "demo@contacts.example", "http://img1.gtimg.com/sports/pics/hv1/153/187/1778/115662288.jpg" },
			{ "11", "钱一", "13800000000", "业务员", "销售部猎鹰战队", "demo@contacts.example", "http://img1.gtimg.com/sports/pics/hv1/178/66/1778/115631458.jpg" },
			{ "12", "冯二", "13800000000", "业务员", "销售部猎鹰战队", "demo@contacts.example", "http://img1.gtimg.com/sports/pics/hv1/21/0/1777/115549446.jpg" },
			{ "13", "陈三", "13800000000", "业务员", "销售二部", "demo@contacts.example", "http://img1.gtimg.com/sports/pics/hv1/219/198/1778/115665159.jpg" } };

}
