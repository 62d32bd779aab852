/*
 * Fetches the current user's sales list once when the screen is created and adds one inflated row
 * to layout_content for each returned Sales entry. Each row shows a month label and the value from
 * getSlaves. A non-zero status, a null response or a parse failure shows a toast instead of adding
 * rows.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.Sales;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelSalesActivity extends TornevelBaseActivity{
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales, true);
        setTitle(getResources().getString(R.string.activity_sales_1));
        layout = findView(R.id.layout_content);

            // A logged-in user is a precondition here, because the token is read from
            // getCurrentUser() without a null check.
            HttpManager.WorkHttp().getSlavesList(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback(TornevelSalesActivity.this) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response != null) {
                            if (response.getString("status").equals("0")) {
                                // Here the array is the result value itself, not a data field
                                // nested inside result.
                                String result = response.getString("result");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(result);
                                if (element.isJsonArray()) {
                                    JsonArray jsonArray = element.getAsJsonArray();
                                    Sales s;
                                    // Counts the rows added so far, so that only the first row is
                                    // treated differently below.
                                    int i = 0;
                                    for (JsonElement jsonElement : jsonArray) {
                                        s = gson.fromJson(jsonElement, Sales.class);
                                        View view = LayoutInflater.from(TornevelSalesActivity.this).inflate(R.layout.item_sales_list, layout, false);
                                        TextView month = (TextView) view.findViewById(R.id.month);
                                        TextView sales = (TextView) view.findViewById(R.id.sales);
                                        // the first row keeps the month label from the layout
                                        if(i!=0){
                                            if(!TextUtils.isEmpty(s.getYearmonth())){
                                                // Keeps the last two characters: a six-character
                                                // yearmonth shows characters 4 and 5. A
                                                // one-character value throws, which the catch below
                                                // turns into a toast, leaving earlier rows in place.
                                                month.setText(s.getYearmonth().substring(s.getYearmonth().length()-2));
                                            }
                                        }
                                        i++;
                                        sales.setText(s.getSlaves());
                                        // Rows are added in the server's order; nothing clears
                                        // layout, since the request runs once per onCreate.
                                        layout.addView(view);
                                    }
                                }
                            } else {
                                // A non-zero status shows the server's errorMsg and adds no rows.
                                Toast.makeText(TornevelSalesActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelSalesActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // An exception raised partway through the loop keeps the rows already
                        // added and shows the data-error toast.
                        e.printStackTrace();
                        Toast.makeText(TornevelSalesActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // No retry follows an error, so the content area stays empty until the screen
                    // is opened again.
                    super.onError(ex, isOnCallback);

                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
            });


    }
}
