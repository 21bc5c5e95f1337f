/*
 * Shows a discount overlay at most once per calendar day, built from an amount the caller passes
 * in. The single public method checks a preference flag keyed by today's yyyy-MM-dd string. When
 * that flag is empty it builds the overlay, wires its close and more buttons, fills two text
 * lines, shows it, and writes the flag. The overlay field is shared with both click handlers so
 * either button can dismiss it.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopDiscountHelper {
    private Context context;
    private Overlay overlay;

    public ShopDiscountHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when isDialogVisible is false. benefitAmount is shown as given on the second
     * line and tripled on the first; for example 250 is passed to AmountFormatter.formatHundredths
     * as 750 for line one and as 250 for line two.
     */
    public void showDiscountDialog(final FragmentActivity activity, final int benefitAmount, final BaseFragment fragment, final boolean isDialogVisible) {
        if (!isDialogVisible) return;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        // The key and the stored value are both today's date in the default time zone. On a new
        // calendar day the key is new and empty, so the overlay can appear again.
        boolean hasPop = !TextUtils.isEmpty(Pref.getString(date, ""));
        if (!hasPop) {
            overlay = Overlay.create(R.layout.shop_discount_layout).setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(Overlay createdOverlay, View view) {
                    view.findViewById(R.id.shop_discount_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CrashTrail.getInstance().onClickEventEnter(view, ShopDiscountHelper.class);
                            // The handler reads the field rather than createdOverlay, and the null
                            // check keeps a click from failing while the field is still unset.
                            if (overlay != null) {
                                overlay.dismiss();
                            }
                            CrashTrail.getInstance().onClickEventEnd(view, ShopDiscountHelper.class);
                        }
                    });

                    view.findViewById(R.id.shop_discount_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            CrashTrail.getInstance().onClickEventEnter(view1, ShopDiscountHelper.class);
                            // Opens the mall page through the host fragment and logs the click
                            // before dismissing the overlay.
                            fragment.open(BrowserWelfareMall.newInstance());
                            EventLogger.logClick("我的钱包页", "购物商城");
                            if (overlay != null) {
                                overlay.dismiss();
                            }
                            CrashTrail.getInstance().onClickEventEnd(view1, ShopDiscountHelper.class);
                        }
                    });

                    // Each line is HTML with white label text and the amount in a highlight
                    // colour; Html.fromHtml turns the font tags into spans for the TextView.
                    Spanned s1 = Html.fromHtml("<font color='#FFFFFF'>" + "购物最高抵"  + "</font>" + "<font color='#FFE92D'>" + AmountFormatter.formatHundredths(benefitAmount * 3) + "</font>" + "<font color='#FFFFFF'>" + "元" + "</font>");
                    Spanned s2 = Html.fromHtml("<font color='#FFFFFF'>" + "我的零钱："  + "</font>" + "<font color='#FFE92D'>" + AmountFormatter.formatHundredths(benefitAmount) + "</font>" + "<font color='#FFFFFF'>" + "元" + "</font>");
                    TextView content = (TextView) view.findViewById(R.id.shop_discount_text);
                    TextView content2 = (TextView) view.findViewById(R.id.shop_discount_text2);
                    content.setText(s1);
                    content2.setText(s2);
                }
            }).show(activity);
            // The flag is written right after show, not when the overlay is dismissed, so the day
            // counts as used even if no button is ever tapped.
            Pref.edit().putString(date, date).apply();
        }

    }


}
