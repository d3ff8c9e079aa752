/*
 * Lets the user pick one coupon for an order and returns it to the caller. Its Intent carries
 * eventId, couponDeliveryId (the earlier choice) and total as a BigDecimal. The fragment fetches
 * the usable coupons in one request with no paging and marks the row matching couponDeliveryId. A
 * tap moves the mark, stores the coupon and calls setResult. setResult puts the coupon into the
 * Intent under "coupon", sets RESULT_OK and finishes. The launcher sees the result only if it
 * started this activity for a result.
 */
package com.elnemex.fxl.ui.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.ui.view.mView.WebViewActivityWithTitle;
import com.elnemex.fxl.util.ArrayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;

public class CouponListSelActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new CouponListFragment());
        }
    }

    public static class CouponListFragment extends FragmentBase  {

        BaseAdapter adapter ;
        ArrayList<Coupon> mCoupons = new ArrayList<>() ;

        /**
         * Holder of the row tapped last, null before any tap. The row marked from couponId is not
         * stored here, so the first tap does not clear its mark.
         */
        CouponCellSelHolder holder;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        String eventId;
        String couponId;
        /**
         * The order amount, sent with the coupon request together with eventId.
         */
        BigDecimal total;
        @ViewInject(R.id.listView)
        ListView listView;

        /**
         * The chosen coupon, null until a row is tapped; setResult refuses to finish with a result
         * while it is null.
         */
        Coupon select ;
        @ViewInject(R.id.ll_none_data)
        View ll_no_coupon;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_single_list_order_coupon);
            ViewUtils.inject(this,rootView);
            tv_title.setText("选择优惠券");
            this.eventId = getActivity().getIntent().getStringExtra("eventId");
            this.couponId = getActivity().getIntent().getStringExtra("couponDeliveryId");
            // The extra must be a BigDecimal or this cast throws ClassCastException; a missing
            // extra gives null.
            this.total = (BigDecimal) getActivity().getIntent().getSerializableExtra("total");
            initList();
            startGet(Rpc.RequestMode.Refresh);
            return rootView;
        }

        private void  initList(){
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    return ArrayUtil.sizeOf(mCoupons);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    CouponCellSelHolder holder ;
                    if(convertView == null){
                        holder = new CouponCellSelHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    }else {
                        holder = (CouponCellSelHolder) convertView.getTag();
                    }
                    // Passing couponId marks the row that matches the earlier choice, and each
                    // bind clears the mark on other rows, including reused ones.
                    holder.setData(mCoupons.get(position),couponId);
                    return convertView ;
                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(holder !=null){
                        holder.setSelect(false);
                    }
                    // The tag is the holder stored by getView, so the mark moves without rebinding
                    // the list.
                    holder = (CouponCellSelHolder) view.getTag();
                    holder.setSelect(true);
                    // Subtracts the header count to turn a ListView position into an mCoupons
                    // index. For example, with one header, position 3 picks mCoupons[2]. The shown
                    // code adds no headers, so the count is 0 here.
                    select = mCoupons.get(position-listView.getHeaderViewsCount()) ;

                   // A tap finishes the screen at once, so the mark change is visible only
                   // briefly.
                   setResult();
                }
            });
        }

        @OnClick(R.id.tv_about_coupon)
        public void onAboutClicked(View v){
            WebViewActivityWithTitle.start(getActivity(),"http://www.shop.example/subject/coupon_about.html","优惠券说明");
        }

        /**
         * The checks run in order. An empty list shows a toast and finishes without setting a
         * result, so the caller gets RESULT_CANCELED unless a result was set earlier. A null
         * selection shows a toast and keeps the screen open.
         */
        public void setResult() {
            if(ArrayUtil.sizeOf(mCoupons)==0){
                showToast("没有可用优惠券");
                getActivity().finish();
                return ;
            }

            if (select == null) {
                showToast("请选择您要使用的优惠券");
                return;
            }
            // Reuses the incoming Intent, so the caller gets its own extras back plus "coupon".
            Intent itt = getActivity().getIntent();
            itt.putExtra("coupon", select);
            getActivity().setResult(Activity.RESULT_OK, itt);
            getActivity().finish();

        }
        /**
         * mode is not read; each successful response clears and replaces the whole list.
         */
        private void startGet(final Rpc.RequestMode mode) {
            showWaiting();
            MyProtocol.startGetCouponListByEvent(rpc, mUser.getTicket(), total,eventId,null, new MyProtocol.GetEventCouponListListener() {
                @Override
                public void onGetCouponList(Rpc.RpcResult rr, ArrayList<Coupon> coupons) {
                    hideWaiting();
                    if (rr.isSucceed()) {
                        mCoupons.clear();
                        if(coupons!=null){
                            mCoupons.addAll(coupons);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty result gets both a toast and the no-data view from
                        // updateNoContent.
                        if(mCoupons.size()==0){
                            showToast("没有可用优惠券");
                        }
                        updateNoContent(mCoupons);
                    } else {
                        showError(rr);
                    }

                }
            });
        }



        private void updateNoContent(  ArrayList<Coupon> coupon) {
            // mCoupons is never null, so only its size needs checking; the view is hidden again
            // once coupons arrive.
            if (coupon.size() == 0) {
                ll_no_coupon.setVisibility(View.VISIBLE);
            } else {
                ll_no_coupon.setVisibility(View.GONE);
            }
        }


        @OnClick(R.id.btn_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }
 
}
