package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AllCategoryBean
 * @Description:获取分类列表的bean
 */
public class AllCategoryBean implements Serializable {

	/**
	 * Holds a category list response: code and msg, plus a two-level tree in which each top-level
	 * data entry carries its own list of data2 children. Both levels of list start empty rather
	 * than null.
	 */
	public String code;
	public String msg;
	public List<data> data = new ArrayList<AllCategoryBean.data>();
	
	
	@Override
	public String toString() {
		// Printing the list calls each entry's toString, which in turn prints its data2 children,
		// so the text covers the whole tree; it also includes hashCode and Object's toString, so
		// equal beans print differently.
		return "AllCategoryBean [code=" + code + ", msg=" + msg + ", data="
				+ data + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}


	public static class data implements Serializable{
		public String id;
		public String pid;
		public String cname;
		public String level;
		public String icon;
		public List<data2> data = new ArrayList<AllCategoryBean.data.data2>();
		
		@Override
		public String toString() {
			// Unlike the outer and inner classes, this level prints only its fields and children,
			// with no identity values.
			return "data [id=" + id + ", pid=" + pid + ", cname=" + cname
					+ ", level=" + level + ", icon=" + icon + ", data=" + data
					+ "]";
		}
		public static class data2 implements Serializable{
			public String id;
			public String pid;
			public String cname;
			public String level;
			
			@Override
			public String toString() {
				return "data2 [id=" + id + ", pid=" + pid + ", cname=" + cname
						+ ", level=" + level + ", getClass()=" + getClass()
						+ ", hashCode()=" + hashCode() + ", toString()="
						+ super.toString() + "]";
			}
		}
		
		
	}
}
