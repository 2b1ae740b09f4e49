/*
 * Shows the user's bank cards as a paged list loaded by getBankCard, a signed POST that carries
 * the current page and page size. A page-1 response replaces the adapter's rows and later pages
 * append, while the totalPage from the response decides whether load-more fetches anything. When
 * started with from set to "Tx", tapping a card returns its number, logo and bank name with result
 * code 215. Otherwise the tap opens DeleteBankCardActivity, and a RESULT_OK reply reloads the
 * list. The list also reloads from page 1 on every resume and on pull-to-refresh.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.BankCard;
import com.zenvenor.oddjobs.bean.BankCardBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_mine_bankcard)
public class MineBankCardActivity extends BaseActivity {

    private ImageView back;
    private LinearLayout top_layout;
    private ListView list_view;
    private TwinklingRefreshLayout refresh_layout;
    private AAComAdapter<BankCard> adapter;
    private List<BankCard> bankCardList = new ArrayList<>();
    private TextView function_name_tv;
    private ImageView search_iv;
    private PreferenceManager sp;
    private ImageView my_bank_card;
    /**
     * page counts from 1. totalPage stays 0 until the first successful response, so load-more does
     * nothing before then.
     */
    int pageSize = 10;
    int page = 1;
    int totalPage;

    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, so returning from AddBankCardActivity refreshes the
        // list.
        page = 1;
        getBankCard();
    }

    /**
     * Bound by the xUtils injection in onCreate. search_iv takes the add-card image in initView,
     * and here it opens AddBankCardActivity.
     */
    @Event(value = {R.id.back, R.id.search_iv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                Intent intent = new Intent(this, AddBankCardActivity.class);
                animStartActivity(intent);
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        from = getIntent().getStringExtra("from");
        back = (ImageView) findViewById(R.id.back);
        my_bank_card = (ImageView) findViewById(R.id.my_bank_card);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        list_view = (ListView) findViewById(R.id.list_view);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        function_name_tv.setText("我的银行卡");
        search_iv.setImageResource(R.mipmap.addbankcard);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        adapter = new AAComAdapter<BankCard>(this, R.layout.item_bank_card) {
            @Override
            public void convert(AAViewHolder holder, final BankCard bankCard) {
                // Shows only the masked form built by getBankCardNum, never the full number.
                holder.setText(R.id.bank_card_num, getBankCardNum(bankCard.getCardNumber()));
                ImageView bank_img = (ImageView) holder.getView(R.id.bank_img);
                // The card background is loaded from the image base URL plus the card's own path,
                // with card_default as the placeholder.
                Xutils.displayImage(Constant.Url.BaseImg_URL + bankCard.getBankground(), bank_img, R.mipmap.card_default, MineBankCardActivity.this);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("Tx".equals(from)) {
                            Intent intent = new Intent();
                            intent.putExtra("cardNumber", bankCard.getCardNumber());
                            intent.putExtra("cardLogo", bankCard.getBankLogo());
                            intent.putExtra("bankName", bankCard.getBankName());
                            // 215 is the result code the caller receives along with the chosen
                            // card's number, logo and bank name.
                            setResult(215, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(MineBankCardActivity.this, DeleteBankCardActivity.class);
                            intent.putExtra("bankCard", bankCard);
                            // Request code 101 is matched in onActivityResult to reload the list
                            // after a card is deleted.
                            startActivityForResult(intent, 101);
                        }
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        adapter.addData(bankCardList);

        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3, pages 1 and 2 step to the next page, but on page 3
                // the spinner is closed at once and no request is sent.
                if (page < totalPage) {
                    page++;
                    getBankCard();
                    // The spinner closes after a fixed 1000 ms, whether or not the request has
                    // finished.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refresh_layout.finishLoadmore();
                        }
                    }, 1000);
                } else {
                    refresh_layout.finishLoadmore();
                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getBankCard();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });

    }

    private void getBankCard() {
        Map<String, Object> map = new HashMap<>();
        // A new dialog is created on each call, and both onSuccess and onError dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("pageSize", pageSize);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getBankCard_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BankCardBean bankCardBean = AACom.getGson().fromJson(result, BankCardBean.class);
                // Only ret 1 changes totalPage and the rows. Any other ret leaves the list as it
                // was, but its message is still shown by the toast below.
                if (bankCardBean.getRet() == 1) {
                    totalPage = bankCardBean.getData().getTotalPage();
                    if (1 == page) {///第一页
                        adapter.resetData(bankCardBean.getData().getList());
                    } else {
                        adapter.addData(bankCardBean.getData().getList());
                    }
                }
                AAToast.toastShow(MineBankCardActivity.this, bankCardBean.getMsg());
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment from load-more, so the next load-more asks for the same
                // page again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                loadingDialog.dismiss();
                AAShowDialog.showAlert(true, MineBankCardActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            page = 1;
            getBankCard();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * cardNumber must not be null, since length() is called on it. Example: "6222021234567890" (16
     * chars) gives "**** **** **** 7890", and "123" gives "**** **** **** 123".
     */
    private String getBankCardNum(String cardNumber) {
        int length = cardNumber.length();
        String masked;
        if (length <= 4) {
            masked = "**** **** **** " + cardNumber;
        } else {
            String mask = "**** **** **** ";
            masked = mask + cardNumber.substring(length - 4, length);
        }
        return masked;
    }
}
