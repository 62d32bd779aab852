/*
 * Tile for one certificate type. It shows the type's name, loads an image from a stored path
 * through xUtils, and keeps that certificate's path, code and expiry date. refreshUI(List) fills
 * these values from the customer's existing certificates whose name matches, while setPath records
 * a newly chosen image and clears the code. The image options and child views are created in
 * onFinishInflate, so the view must come from a layout before setCert, refreshUI or setPath is
 * called. setAddAndEditListener gives the caller control of clicks on the image and tags the image
 * with this tile.
 */
package com.tornevel.lenglian.work.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.work.model.Cert;
import com.tornevel.lenglian.work.model.CustomerCert;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CustomerCertView extends RelativeLayout {
    private ImageView cert_bg;
    private ImageView cert_iv;
    private TextView cert_name;
    private String path;
    private ImageOptions.Builder builder;
    private Cert cert;
    private String code;
    private String outdate;
    private ImageView cert_delete;

    public CustomerCertView(Context context) {
        super(context);
    }

    public String getOutdate() {
        return outdate;
    }

    public void setOutdate(String outdate) {
        this.outdate = outdate;
    }

    /**
     * The label is sname and scnname joined by a hyphen, e.g. "A" and "B" give "A-B". A null cert
     * is stored but leaves the label unchanged.
     */
    public void setCert(Cert cert) {
        this.cert = cert;
        if (this.cert != null) {
            this.cert_name.setText(cert.getSname()+"-"+cert.getScnname());
        }
    }

    public ImageView getCert_iv() {
        return cert_iv;
    }

    public void setCert_iv(ImageView cert_iv) {
        this.cert_iv = cert_iv;
    }

    public Cert getCert() {
        return cert;
    }

    public void refreshUI(List<CustomerCert> customerCerts) {
        if (customerCerts != null) {
            for (CustomerCert customerCert : customerCerts) {
                // Without a cert there is nothing to match, so every entry is skipped.
                if (cert == null) {
                    continue;
                }
                // Matching is by sname and needs a non-empty path. If several entries match, the
                // last one's path, code and outdate are kept, and its image is the last one bound.
                if (cert.getSname().equals(customerCert.getSname()) && !TextUtils.isEmpty(customerCert.getPath())) {
                    path = customerCert.getPath();
                    code = customerCert.getCode();
                    outdate=customerCert.getOutdate();
                    // 图片加载
                    if (!TextUtils.isEmpty(path)) {
                        x.image().bind(cert_iv,
                                ImageUtils.getImageUrl(path),
                                builder.build());
                    }
                }
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }

    public void setCode(String code) {
        // Null or empty codes are ignored and the current code is kept.
        if (!TextUtils.isEmpty(code)) {
            this.code = code;
        }
    }

    /**
     * A new path clears code, because a code taken from refreshUI belongs to the image being
     * replaced. The URL here is the current user's http path followed by the raw path, rather than
     * ImageUtils.getImageUrl.
     */
    public void setPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
            this.code = null;
            // 图片加载
            if (!TextUtils.isEmpty(path)) {
                x.image().bind(cert_iv,
                        TornevelContext.getInstance().getCurrentUser().getHttppath() + path,
                        builder.build());
            }
        }
    }

    public void refreshUI() {
        cert_delete.setVisibility(VISIBLE);
        cert_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public CustomerCertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerCertView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // cert_bg also serves as the marker that setup has run. The delete icon starts hidden and
        // only refreshUI() shows it.
        if (cert_bg == null) {
            builder = new ImageOptions.Builder();
            builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFailureDrawableId(R.mipmap.square_icon_default);
            builder.setLoadingDrawableId(R.mipmap.square_icon_default);
            // 使用缓存
            builder.setUseMemCache(true);
            builder.setFadeIn(true);
            cert_bg = (ImageView) findViewById(R.id.cert_bg);
            cert_iv = (ImageView) findViewById(R.id.cert_iv);
            cert_name = (TextView) findViewById(R.id.cert_name);
            cert_delete = (ImageView)findViewById(R.id.cert_delete);
            cert_delete.setVisibility(GONE);
        }
    }

    public void setAddAndEditListener(OnClickListener onClickListener) {
        // Nothing is registered if cert_iv has not been found yet. The tag lets one shared
        // listener tell which tile was tapped.
        if (cert_iv != null) {
            cert_iv.setOnClickListener(onClickListener);
            cert_iv.setTag(this);
        }
    }

}
