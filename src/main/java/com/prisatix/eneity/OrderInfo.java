/*
 * A Serializable order record made of string fields plus a list of nested SpData line entries. The
 * fields are only stored and read back; no method computes anything from them, such as a total
 * from the line entries. SpData is a non-static inner class, so each entry is tied to an OrderInfo
 * instance, and serializing an entry also serializes its enclosing order.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String orderId;
	private String pudate;
	private String zt;
	private String money;
	private String yhMoney;
	
	private String sjId;
	private String sjName;
	/**
	 * Serializing an OrderInfo also serializes this list, so every element must be serializable;
	 * the declared SpData type is.
	 */
	private List<SpData> spData;
	
	private String shName;
	private String shPhone;
	private String shAdress;
	private String songDate;
	private String liuyan;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPudate() {
		return pudate;
	}
	public void setPudate(String pudate) {
		this.pudate = pudate;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getSjId() {
		return sjId;
	}
	public void setSjId(String sjId) {
		this.sjId = sjId;
	}
	public String getSjName() {
		return sjName;
	}
	public void setSjName(String sjName) {
		this.sjName = sjName;
	}
	/**
	 * Returns the stored list itself rather than a copy, so changes made through it alter this
	 * order.
	 */
	public List<SpData> getSpData() {
		return spData;
	}
	/**
	 * Stores the given list reference; a null list stays null, and getSpData then returns null.
	 */
	public void setSpData(List<SpData> spData) {
		this.spData = spData;
	}
	
	public String getShName() {
		return shName;
	}
	public void setShName(String shName) {
		this.shName = shName;
	}
	public String getShPhone() {
		return shPhone;
	}
	public void setShPhone(String shPhone) {
		this.shPhone = shPhone;
	}
	public String getShAdress() {
		return shAdress;
	}
	public void setShAdress(String shAdress) {
		this.shAdress = shAdress;
	}
	
	public String getYhMoney() {
		return yhMoney;
	}
	public void setYhMoney(String yhMoney) {
		this.yhMoney = yhMoney;
	}
	
	
	public String getSongDate() {
		return songDate;
	}
	public void setSongDate(String songDate) {
		this.songDate = songDate;
	}
	public String getLiuyan() {
		return liuyan;
	}
	public void setLiuyan(String liuyan) {
		this.liuyan = liuyan;
	}


	/**
	 * A line entry holding eight strings. It declares no serialVersionUID, so the JVM derives one
	 * from the class structure, and editing its members changes that id and breaks reading of
	 * older serialized copies.
	 */
	public class SpData implements Serializable {
		
		private String goodsId;
		private String title;
		private String money;
		private String spNum;
		private String ggName;
		private String img;
		private String proRat;
		private String proCon;
		
		public String getGoodsId() {
			return goodsId;
		}
		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
		public String getSpNum() {
			return spNum;
		}
		public void setSpNum(String spNum) {
			this.spNum = spNum;
		}
		
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		
		public String getProRat() {
			return proRat;
		}
		public void setProRat(String proRat) {
			this.proRat = proRat;
		}
		public String getProCon() {
			return proCon;
		}
		public void setProCon(String proCon) {
			this.proCon = proCon;
		}
		
		public String getGgName() {
			return ggName;
		}
		
		public void setGgName(String ggName) {
			this.ggName = ggName;
		}
		
	}
	
}
