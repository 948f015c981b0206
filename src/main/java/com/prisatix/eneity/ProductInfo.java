/*
 * A Serializable record for a single item. It holds string fields, two lists of nested entries
 * (ImgData for images and PjData entries that each carry customName, xj, memo and pudate), and a
 * separate imgList2 string. Every accessor stores or returns its value unchanged. ImgData and
 * PjData are non-static inner classes, so each entry keeps a reference to the ProductInfo that
 * created it and brings that ProductInfo along when it is serialized.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String title;
	private String xjMoney;
	private String yjMoney;
	private String kcNum;
	private String xlNum;
	private String memo;
	private String scZt;
	private String memo2;
	/**
	 * Kept as a single string separate from the imgData list; nothing here parses it or keeps the
	 * two in step.
	 */
	private String imgList2;
	private String ggName;
	/**
	 * Each element needs an enclosing ProductInfo to be constructed, because ImgData is an inner
	 * class.
	 */
	private List<ImgData> imgData;
	private List<PjData> pjData;
	private String lx;
	private String msDate1;
	private String msDate2;
	private String sjId;
	private String yyZt;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getXjMoney() {
		return xjMoney;
	}
	public void setXjMoney(String xjMoney) {
		this.xjMoney = xjMoney;
	}
	public String getYjMoney() {
		return yjMoney;
	}
	public void setYjMoney(String yjMoney) {
		this.yjMoney = yjMoney;
	}
	public String getKcNum() {
		return kcNum;
	}
	public void setKcNum(String kcNum) {
		this.kcNum = kcNum;
	}
	public String getXlNum() {
		return xlNum;
	}
	public void setXlNum(String xlNum) {
		this.xlNum = xlNum;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getScZt() {
		return scZt;
	}
	public void setScZt(String scZt) {
		this.scZt = scZt;
	}
	
	/**
	 * Returns the stored list rather than a copy, so callers that change it change this object.
	 */
	public List<ImgData> getImgData() {
		return imgData;
	}
	public void setImgData(List<ImgData> imgData) {
		this.imgData = imgData;
	}

	/**
	 * Also returns the stored list as is, which may be null if it was never set.
	 */
	public List<PjData> getPjData() {
		return pjData;
	}
	public void setPjData(List<PjData> pjData) {
		this.pjData = pjData;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}
	
	public String getMsDate1() {
		return msDate1;
	}
	public void setMsDate1(String msDate1) {
		this.msDate1 = msDate1;
	}
	public String getMsDate2() {
		return msDate2;
	}
	public void setMsDate2(String msDate2) {
		this.msDate2 = msDate2;
	}

	public String getGgName() {
		return ggName;
	}
	public void setGgName(String ggName) {
		this.ggName = ggName;
	}

	public String getMemo2() {
		return memo2;
	}
	
	public void setMemo2(String memo2) {
		this.memo2 = memo2;
	}
	public String getImgList2() {
		return imgList2;
	}
	public void setImgList2(String imgList2) {
		this.imgList2 = imgList2;
	}

	public String getSjId() {
		return sjId;
	}

	public void setSjId(String sjId) {
		this.sjId = sjId;
	}

	public String getYyZt() {
		return yyZt;
	}

	public void setYyZt(String yyZt) {
		this.yyZt = yyZt;
	}

	/**
	 * Wraps a single img string. It has no serialVersionUID of its own, so its id is derived from
	 * the class structure.
	 */
	public class ImgData implements Serializable {
		
		private String img;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
		
	}
	
	/**
	 * One entry of the pjData list, holding four strings. Like ImgData, it has no explicit
	 * serialVersionUID and carries a hidden reference to its outer ProductInfo.
	 */
	public class PjData implements Serializable {
		
		private String customName;
		private String xj;
		private String memo;
		private String pudate;
		
		public String getCustomName() {
			return customName;
		}
		
		public void setCustomName(String customName) {
			this.customName = customName;
		}

		public String getXj() {
			return xj;
		}

		public void setXj(String xj) {
			this.xj = xj;
		}

		public String getMemo() {
			return memo;
		}
		
		public void setMemo(String memo) {
			this.memo = memo;
		}
		
		public String getPudate() {
			return pudate;
		}
		
		public void setPudate(String pudate) {
			this.pudate = pudate;
		}
		
	}
	
}
