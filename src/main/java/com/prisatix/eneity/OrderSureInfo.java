/*
 * Holds an order confirmation in three nested levels. The order carries its address fields and
 * sumMoney; each SjData is one shop with its goods lines and usable coupons; inside each shop sit
 * the SpData and YpData items. SjData, SpData and YpData are non-static inner classes, so each
 * instance keeps a reference to its enclosing object, and serializing any of them also writes the
 * objects that contain it. All values are strings and lists with no defaults, so every getter
 * returns null until its setter runs.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

/**
 * Order confirmation from jsOrder.aspx: the default address (sh*), the total and one SjData per shop.
 */
public class OrderSureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shId;
	private String shName;
	private String shPhone;
	private String shAdress;
	/**
	 * sumMoney is kept as received; nothing here adds up the shops' hjMoney values or subtracts
	 * coupons.
	 */
	private String sumMoney;
	/**
	 * No list is created here, so getSjData is null until setSjData is called.
	 */
	private List<SjData> sjData;

	public String getShId() {
		return shId;
	}
	public void setShId(String shId) {
		this.shId = shId;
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
	public String getSumMoney() {
		return sumMoney;
	}
	public void setSumMoney(String sumMoney) {
		this.sumMoney = sumMoney;
	}
	public List<SjData> getSjData() {
		return sjData;
	}
	public void setSjData(List<SjData> sjData) {
		this.sjData = sjData;
	}

	/**
	 * One shop of the order. couponId, couponMoney, couponMan, disTime and payMess are set by the app and start as null.
	 */
	public class SjData implements Serializable {

		private String sjId;
		private String sjName;
		private String yyZt;
		private String hjMoney;
		/**
		 * These two lists are separate: spData holds the goods taken from this shop, and yhjData
		 * the coupons offered for it.
		 */
		private List<SpData> spData;
		private List<YpData> yhjData;
		/**
		 * These are plain strings with no link to yhjData, so nothing keeps couponId equal to an
		 * entry in that list or couponMoney equal to that entry's money.
		 */
		private String couponId;
		private String couponMoney;
		private String couponMan;
		private String disTime;
		private String payMess;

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
		public String getYyZt() {
			return yyZt;
		}
		public void setYyZt(String yyZt) {
			this.yyZt = yyZt;
		}
		public String getHjMoney() {
			return hjMoney;
		}
		public void setHjMoney(String hjMoney) {
			this.hjMoney = hjMoney;
		}
		public List<SpData> getSpData() {
			return spData;
		}
		public void setSpData(List<SpData> spData) {
			this.spData = spData;
		}
		public List<YpData> getYhjData() {
			return yhjData;
		}
		public void setYhjData(List<YpData> yhjData) {
			this.yhjData = yhjData;
		}
		public String getCouponId() {
			return couponId;
		}
		public void setCouponId(String couponId) {
			this.couponId = couponId;
		}
		public String getCouponMoney() {
			return couponMoney;
		}
		public void setCouponMoney(String couponMoney) {
			this.couponMoney = couponMoney;
		}
		public String getCouponMan() {
			return couponMan;
		}
		public void setCouponMan(String couponMan) {
			this.couponMan = couponMan;
		}
		public String getDisTime() {
			return disTime;
		}
		public void setDisTime(String disTime) {
			this.disTime = disTime;
		}
		public String getPayMess() {
			return payMess;
		}
		public void setPayMess(String payMess) {
			this.payMess = payMess;
		}

		/**
		 * One goods line.
		 */
		public class SpData implements Serializable {

			/**
			 * This SpData is a different class from CartInfo.SpData despite the shared name: it
			 * has xjMoney instead of money and no cartId, so code using both must qualify the
			 * names.
			 */
			private String goodsId;
			private String title;
			private String img;
			private String xjMoney;
			private String num;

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
			public String getImg() {
				return img;
			}
			public void setImg(String img) {
				this.img = img;
			}
			public String getXjMoney() {
				return xjMoney;
			}
			public void setXjMoney(String xjMoney) {
				this.xjMoney = xjMoney;
			}
			public String getNum() {
				return num;
			}
			public void setNum(String num) {
				this.num = num;
			}
		}

		/**
		 * A coupon that can be used for this shop.
		 */
		public class YpData implements Serializable {

			/**
			 * YpData has the same yhjId, title, money and man fields as CouponInfo, but no dates,
			 * zt or shop fields.
			 */
			private String yhjId;
			private String title;
			private String money;
			private String man;

			public String getYhjId() {
				return yhjId;
			}
			public void setYhjId(String yhjId) {
				this.yhjId = yhjId;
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
			public String getMan() {
				return man;
			}
			public void setMan(String man) {
				this.man = man;
			}
		}
	}
}
