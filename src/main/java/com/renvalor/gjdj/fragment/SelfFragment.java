/*
 * Profile tab: it shows the user's name and a column of rows that open account screens. initViews
 * registers with EventBus and routes each row's clicks to onViewClick by view id, and refreshView,
 * run on resume and whenever the fragment is shown again, sets the name text and hides rows
 * according to switches in the AppPreferences system params. Most rows open their activity only
 * after checkLogin(true) passes, while the customer-service row opens a chat URI after checking
 * the stored account, the installed packages and whether any activity can handle the URI. In debug
 * builds initData also sets up a server picker that writes the chosen base URL into
 * AppPreferences.
 */
package com.renvalor.gjdj.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.GuessHistroyActivity;
import com.renvalor.gjdj.activity.ModifyNickActivity;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.activity.RedeemOrdersActivity;
import com.renvalor.gjdj.activity.SettingActivity;
import com.renvalor.gjdj.activity.WithdrawActivity;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.dialog.DialogUtils;
import com.renvalor.gjdj.model.SelfInfoEvent;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.LineView;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class SelfFragment extends BaseFragment{

    private RelativeLayout rechargeBtn;
    private RelativeLayout withdrawBtn;
    private RelativeLayout infoBtn;
    private RelativeLayout historyBtn;
    private RelativeLayout ordersBtn;
    private RelativeLayout customerServiceBtn;
    private RelativeLayout settingBtn;
    private TextView nameText;
    private LineView lineView;

    private LinearLayout serverLayout;
    private Button serverBtn;
    private TextView serverText;

    private BetErrorDialog confirmDialog;
    /**
     * Built on the first click and then kept, so later clicks show the same dialog again.
     */
    private Dialog serverDialog;

    /**
     * Holds -1 until setupServerSelector maps the stored URL to 0 through 3; it is passed as the
     * dialog's checked item when the dialog is built.
     */
    private int serverIndex = -1;

    @Override
    protected void initLayout() {
        setContentLayoutId(R.layout.fragment_self);
    }

    @Override
    protected void initViews() {
        // Registered here, unregistered in onDestroyView(): events arrive only while the view exists.
        EventBusHelper.register(this);

        // Each row is found and its clicks are routed to onViewClick, where the view id picks the
        // action.
        rechargeBtn = findViewAndBindClick(R.id.recharge_btn,true);
        withdrawBtn = findViewAndBindClick(R.id.withdraw_btn,true);
        infoBtn = findViewAndBindClick(R.id.info_btn,true);
        historyBtn = findViewAndBindClick(R.id.histroy_btn,true);
        ordersBtn = findViewAndBindClick(R.id.orders_btn,true);
        customerServiceBtn = findViewAndBindClick(R.id.customer_service_btn,true);
        settingBtn = findViewAndBindClick(R.id.setting_btn,true);

        nameText = findView(R.id.name_txt);
        lineView = findView(R.id.line);
    }

    @Override
    protected void initData() {
        // Runs from initData, after initViews has inflated the layout that holds the server views.
        setupServerSelector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshView runs again on every resume, so the name and rows follow AppPreferences after
        // another screen has changed them.
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onVisibilityChanged(boolean hidden) {
        // The name and buttons are refreshed when the fragment is shown again; a fresh view gets
        // its refresh from onResume().
        if(!hidden){
            refreshView();
        }
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.recharge_btn:
                // Each of these rows opens its activity only when checkLogin(true) returns true;
                // otherwise nothing else happens in this method.
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), RechargeActivity.class));
                }
                break;
            case R.id.withdraw_btn:
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), WithdrawActivity.class));
                }
                break;
            case R.id.info_btn:
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), ModifyNickActivity.class));
                }
                break;
            case R.id.histroy_btn:
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), GuessHistroyActivity.class));
                }
                break;
            case R.id.orders_btn:
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), RedeemOrdersActivity.class));
                }
                break;
            case R.id.setting_btn:
                if(checkLogin(true)){
                    startActivity(new Intent(getBaseActivity(), SettingActivity.class));
                }
                break;
            case R.id.customer_service_btn:{
                // A missing or empty account shows a toast and returns before any package check is
                // made.
                if(!StringUtils.isNotEmpty(AppPreferences.getInstance().getSystemParams().getCustomerQq())){
                    ToastUtils.show("未获取到客服QQ账号");
                    return;
                }
                // Two checks come first: the app must be installed, and an activity must accept
                // the URI. startActivity would throw ActivityNotFoundException if no activity
                // matched.
                if(hasQqInstalled(getBaseActivity())){
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + AppPreferences.getInstance().getSystemParams().getCustomerQq();//uin是发送过去的qq号码
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (canResolveIntent(intent)) {
                        startActivity(intent);
                    }else{
                        ToastUtils.show("跳转QQ应用失败");
                    }
                }else{
                    ToastUtils.show("未安装QQ应用");
                }
            }
            // This break follows the braced block and ends the case.
            break;
        }
    }

    @Subscribe
    public void receiveSelfInfo(SelfInfoEvent event){
        // The event's contents are not read; the name is taken from AppPreferences again. Unlike
        // refreshView, nothing changes when there is no user, so the previous text stays.
        if(AppPreferences.getInstance().getUser() != null){
            if(AppConfig.DEBUG_MODE){
                // In debug builds the user id is appended to the nickname in parentheses.
                nameText.setText(AppPreferences.getInstance().getUser().getNickName() + "(id:" + AppPreferences.getInstance().getUser().getUserId() + ")");
            }else {
                nameText.setText(AppPreferences.getInstance().getUser().getNickName());
            }
        }
    }

    public void refreshView(){
        if(AppPreferences.getInstance().getUser() != null){
            if(AppConfig.DEBUG_MODE){
                nameText.setText(AppPreferences.getInstance().getUser().getNickName() + "(id:" + AppPreferences.getInstance().getUser().getUserId() + ")");
            }else {
                nameText.setText(AppPreferences.getInstance().getUser().getNickName());
            }
        }else{
            nameText.setText(R.string.login_or_register);
        }
        // A switch value of 0 hides the row and any other value shows it. The withdraw and orders
        // rows share the getWithdrawPage switch.
        withdrawBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel().getWithdrawPage() == 0 ? View.GONE : View.VISIBLE);
        ordersBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel().getWithdrawPage() == 0 ? View.GONE : View.VISIBLE);
        rechargeBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel().getChargePage() == 0 ? View.GONE : View.VISIBLE);
        historyBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel().getBetOrderPage() == 0 ? View.GONE : View.VISIBLE);
        // The line is hidden only when all four switched rows are gone. For example, with charge
        // 0, withdraw 0 and bet-order 1, the history row stays visible and the line is left as it
        // was.
        if(rechargeBtn.getVisibility() == View.GONE && withdrawBtn.getVisibility() == View.GONE && historyBtn.getVisibility() == View.GONE && ordersBtn.getVisibility() == View.GONE){
            lineView.setVisibility(View.GONE);
        }
    }

    public boolean hasQqInstalled(Context context) {
        // Scans the installed packages, comparing names without regard to case against the two
        // names listed, and returns true at the first match.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if(packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if(pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canResolveIntent(Intent intent) {
        // An empty result means no installed activity handles the intent.
        List<ResolveInfo> resolveInfo = getBaseActivity().getPackageManager().queryIntentActivities(intent, 0);
        return !resolveInfo.isEmpty();
    }

    private void setupServerSelector(){
        serverLayout = findView(R.id.server_layout);
        // The server picker exists only in debug builds; otherwise its whole layout is hidden.
        if(AppConfig.DEBUG_MODE){
            serverBtn = findView(R.id.server_btn);
            serverText = findView(R.id.server_txt);

            // Maps the stored URL to a label and an index; any URL not listed here falls to index
            // 0.
            switch (AppPreferences.getInstance().getServerUrl()){
                case "http://203.0.113.10:8899/":
                    serverText.setText("测试外网服务器");
                    serverIndex = 1;
                    break;
                case "http://203.0.113.20:8899/":
                    serverText.setText("青禾服务器");
                    serverIndex = 2;
                    break;
                case "http://api.sample.example:9988/":
                    serverText.setText("远帆服务器");
                    serverIndex = 3;
                    break;
                default:
                    serverText.setText("测试内网服务器");
                    serverIndex = 0;
                    break;
            }

            serverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //服务器切换弹窗选择
                    if(serverDialog == null){
                        // The option order matches indexes 0 through 3 in the switch below, so
                        // which picks the URL. A choice writes the URL into AppPreferences and
                        // updates the label at once.
                        serverDialog = DialogUtils.createSingleChoiceDialog(getBaseActivity(), "选择服务器", new String[]{"测试内网", "测试外网", "青禾", "远帆"}, null, serverIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        serverText.setText("测试内网服务器");
                                        AppPreferences.getInstance().setServerUrl(AppConfig.testBaseUrl);
                                        break;
                                    case 1:
                                        serverText.setText("测试外网服务器");
                                        AppPreferences.getInstance().setServerUrl("http://203.0.113.10:8899/");
                                        break;
                                    case 2:
                                        serverText.setText("青禾服务器");
                                        AppPreferences.getInstance().setServerUrl("http://203.0.113.20:8899/");
                                        break;
                                    case 3:
                                        serverText.setText("远帆服务器");
                                        AppPreferences.getInstance().setServerUrl("http://api.sample.example:9988/");
                                        break;
                                    default:
                                        serverText.setText("测试内网服务器");
                                        AppPreferences.getInstance().setServerUrl(AppConfig.testBaseUrl);
                                        break;
                                }
                                // Every choice, even the one already active, writes the URL and
                                // shows the same toast before the dialog closes.
                                ToastUtils.show("重启应用生效");
                                dialog.dismiss();
                            }
                        });
                    }
                    serverDialog.show();
                }
            });
        }else{
            serverLayout.setVisibility(View.GONE);
        }

    }
}
