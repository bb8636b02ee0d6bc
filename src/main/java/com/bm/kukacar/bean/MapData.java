/*
 * Payload carried in BaseData.data. Fields missing from a response keep Java defaults: null for
 * objects and lists, 0 for point.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapData<T> implements Serializable {
	private static final long serialVersionUID = 2L;
	/**
	 * Element type is the T chosen for BaseData<T>.
	 */
	public List<T> list;
	/**
	 * Separate from the Token field inside user.
	 */
	public String Token;
	public UserBean user;
	/** 用户轮播图 */
	public List<CarouselAdvertBean> banners;
	public List<MessageBean> messages;
	/** 服务 */
	public ArrayList<ImageTextBean> servers;
	public ImageTextBean finance;
	public CarClubItemBean newsinfo;
	public List<CarClubItemBean> newsinfos;
	public List<ProductGenreBean> productGenres;
	public List<BuyCarBean> usedCars;
	/** 商品列表 */
	public List<MallBean> products;
	/** 租车 */
	public List<RentCarBean> rents;
	public List<OrderBean> orders;
	/** 洗车或购物车 中间产品列表 */
	public List<ShoppingCartBean> cartItems;
	/** 洗车或购物车 的详情 */
	public ShoppingCartBean cartItems2;
	public List<PointDetailBean> points;
	/** 产品详情 */
	public MallBean product;
	public String code;
	public OrderBean order;

	/** 评论列表 */
	public List<AppraiseBean> comments;

	public List<StoreBean> stores;
	public StoreBean store;
	public WelcomeBean startLoad ;
	public WeiXinPayBean weixinInfo;
	public String returnUrl;
	public int point;
}
