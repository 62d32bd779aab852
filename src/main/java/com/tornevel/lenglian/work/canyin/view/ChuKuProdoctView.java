/*
 * Holds one outbound product row whose code, name, quantity and unit fields are filled from a
 * ProductList or ChuKu and read back as a validated ChuKu. The child views are bound in
 * onFinishInflate, so setProduct, setChuKu, isEdit and getChuKuDetail work only after inflation
 * has finished. Tapping the unit opens a ProductUnitPopupWindow that takes this view as its
 * listener.
 */
package com.tornevel.lenglian.work.canyin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.canyin.model.ChuKu;
import com.tornevel.lenglian.work.model.ProductList;

/**
 * 出库商品  视图
 */
public class ChuKuProdoctView extends RelativeLayout implements PopupWindowRefreshUI {

    /**
     * Each constructor casts the Context, so this view can only sit inside an TornevelBaseActivity.
     */
    private TornevelBaseActivity context;
    private EditText product_code;
    private EditText product_name;
    private EditText number;
    private TextView unit;
    /**
     * Created on the first tap on the unit field and reused on later taps.
     */
    private ProductUnitPopupWindow pupw;
    private ImageView delete;


    public ChuKuProdoctView(Context context) {
        super(context);
        this.context = (TornevelBaseActivity) context;
    }

    public ChuKuProdoctView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (TornevelBaseActivity) context;
    }

    public ChuKuProdoctView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = (TornevelBaseActivity) context;
    }

    /**
     * Fills code, name and unit but leaves the quantity as it was; a null product changes nothing.
     */
    public void setProduct(ProductList product) {
        if (product != null) {
            product_code.setText(product.getProcode());
            product_name.setText(product.getProname());
            unit.setText(product.getProUnit());
        }
    }

    /**
     * Unlike setProduct, this also fills the quantity and hides the delete icon; a null record
     * changes nothing.
     */
    public void setChuKu(ChuKu product) {
        if (product != null) {
            product_code.setText(product.getProcode());
            product_name.setText(product.getProname());
            unit.setText(product.getUnit());
            number.setText(product.getNumber());
            delete.setVisibility(GONE);
        }
    }

    public void isEdit(boolean ischeck){
        // Only false has an effect: it disables all four fields, while true leaves them as they
        // are and does not enable them again.
        if(!ischeck){
            product_code.setEnabled(false);
            product_name.setEnabled(false);
            unit.setEnabled(false);
            number.setEnabled(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null check keeps a second onFinishInflate call from binding the views and the click
        // listener again.
        if (product_code == null) {
            product_code = (EditText) findViewById(R.id.product_code);
            product_name = (EditText) findViewById(R.id.product_name);
            number = (EditText) findViewById(R.id.number);
            unit = (TextView) findViewById(R.id.unit);
            delete = (ImageView)findViewById(R.id.delete);
            unit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pupw == null){
                        pupw = new ProductUnitPopupWindow(context , ChuKuProdoctView.this);
                    }
                    pupw.showPopupWindow(context.getMenu() , unit);
                }
            });
        }
    }

    /**
     * Checks code, name, quantity and unit in that order and stops at the first empty one: with a
     * code but no name, the user sees only the name message and null comes back, so callers must
     * treat null as invalid input. Text is taken as typed, without trimming.
     */
    public ChuKu getChuKuDetail(){
        if(TextUtils.isEmpty(product_code.getText().toString())){
            WinToast.toast(context , "商品编码不能为空");
            return null;
        }
        if(TextUtils.isEmpty(product_name.getText().toString())){
            WinToast.toast(context , "商品名称不能为空");
            return null;
        }
        if(TextUtils.isEmpty(number.getText().toString())){
            WinToast.toast(context , "商品数量不能为空");
            return null;
        }
        if(TextUtils.isEmpty(unit.getText().toString())){
            WinToast.toast(context , "商品单位不能为空");
            return null;
        }
        ChuKu product = new ChuKu();
        product.setProcode(product_code.getText().toString());
        product.setProname(product_name.getText().toString());
        product.setNumber(number.getText().toString());
        product.setUnit(unit.getText().toString());
        return product;
    }


    /**
     * Show, dismiss and refresh events from the unit popup trigger nothing in this view.
     */
    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }

    @Override
    public void refreshViewUI(Object... args) {

    }
}
