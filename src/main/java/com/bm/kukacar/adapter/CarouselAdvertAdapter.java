/*
 * Supplies image pages for an advert banner that can loop. With looping on and at least two
 * adverts, the pager is told there are Integer.MAX_VALUE pages, and each page position maps back
 * to an advert by modulo. Each page is a fresh ImageView tagged with its advert index, which
 * onClick hands to the optional item listener.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.views.indicator.IconPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 *
 * 功能：轮播广告适配器
 */
public class CarouselAdvertAdapter extends PagerAdapter implements IconPagerAdapter, View.OnClickListener {

    private Context mContext;
    private ArrayList<CarouselAdvertBean> mList;
	/**
	 * A single LayoutParams instance that fills the parent, shared by every page view.
	 */
	private ViewGroup.LayoutParams lp;
    private Picasso imageLoader;

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private boolean canCarousel; // 是否可以轮播

    public CarouselAdvertAdapter(Context context, ArrayList<CarouselAdvertBean> list, boolean	canCarousel){

        mContext = context;
        mList = list;
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageLoader = PicassoFactory.createPicasso(mContext);
        this.canCarousel = canCarousel;
	}

    public CarouselAdvertAdapter(Context context, ArrayList<CarouselAdvertBean> list, boolean canCarousel,
                                 AdapterView.OnItemClickListener onItemClickListener){

        this(context, list, canCarousel);
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getIconResId(int index) {

        return R.drawable.custom_page_indicator;
    }

    @Override
    public int getRealCount() {

        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean	canCarousel() {

        return canCarousel;
    }

	@Override
	public int getCount(){

        if (canCarousel()){

            // Zero adverts give 0 pages and one advert gives 1, so a single advert does not loop;
            // two or more give Integer.MAX_VALUE.
            return getRealCount() == 0 ? 0 : (getRealCount() == 1 ? 1 : Integer.MAX_VALUE);
        }
        return getRealCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object){

		return view == object;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        int	realIndex	= position;
        if (canCarousel()){

            if (getRealCount() == 0){

                return null;
            }
            // For example, with 3 adverts, page 7 maps to advert 7 % 3 = 1.
            realIndex = position % getRealCount();
        }
        CarouselAdvertBean bean = mList.get(realIndex);
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // The real index is stored instead of the page position, so the click callback receives an
        // advert index.
        iv.setTag(realIndex);
        iv.setOnClickListener(this);

        imageLoader.load("http://203.0.113.10/kuka/" + bean.image).placeholder(R.mipmap.default_icon).
                error(R.mipmap.default_icon).into(iv);
        container.addView(iv);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes the object as a view.
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View)object);
    }

    @Override
    public void onClick(View v) {

        if (mOnItemClickListener != null){

            try{
                // The parent argument is null and the id argument is the view id. Any exception
                // from the tag cast or the listener is printed and not rethrown.
                mOnItemClickListener.onItemClick(null, v, (Integer)v.getTag(), v.getId());
            }catch(Exception e){

                e.printStackTrace();
            }
        }
    }
}
