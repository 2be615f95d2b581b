/*
 * Exercises the three-page message tab against the stub server, either hosted alone in a bare
 * FragmentActivity (open) or reached through the main screen's message button (openInMain). Both
 * sign in a seed merchant by phone first, because which messages are listed, filtered out or
 * already read depends on that merchant. The local settle runs the main looper one second at a
 * time, three times, so the refresh layout's animations finish and the loads they start are
 * answered. page, list and rows reach through the ViewPager's adapter into each page's
 * RecyclerView adapter data, which is what the assertions read; tapRow and tapTab drive the views
 * the way a user would.
 */
package dorrerix.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.base.AppConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SegmentTabLayout;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.commonbusiness.web.MsgDetailActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.entity.SysMsgBean;
import com.galbevo.dorrerix.ui.main.MainActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonPrimitive;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private StubServer server;
    /**
     * Set by open or openInMain; each test calls one of them before using the helpers below.
     */
    private MessageFragment fragment;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** The tab as MainActivity hosts it, for the seed merchant with this phone. */
    private void open(String phone) {
        // Full sign-in, including the merchant info load, because no main screen is present to do
        // it.
        TestServer.signIn(phone);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = MessageFragment.Companion.newInstance();
        // commitNow creates the view at once, so the settle below runs the pages' first loads.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
    }

    /** The tab inside the main screen, as the merchant opens it. */
    private void openInMain(String phone) {
        TestServer.storeLogin(phone);   // the main screen loads the merchant itself
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message entry adds the fragment with its class name as the tag, which is how it is
        // looked up below.
        main.findViewById(R.id.llMsg).performClick();
        settle();
        fragment = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName());
    }

    /** Runs the refresh layout's animations and the requests they start. */
    private static void settle() {
        // Three one-second steps, each followed by the server's settle.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestServer.settle();
        }
    }

    private Fragment page(int position) {
        ViewPager vp = fragment.requireView().findViewById(R.id.vp);
        // Pages come from the tab's own adapter; after the view is recreated, this still returns
        // the same fragment, as aRecreatedViewShowsTheSameThreePages checks with assertSame.
        return ((MessageFragment.TabPagerAdapter) vp.getAdapter()).getItem(position);
    }

    private RecyclerView list(int position) {
        return page(position).requireView().findViewById(R.id.rvList);
    }

    @SuppressWarnings("unchecked")
    private List<SysMsgBean> rows(int position) {
        // The quick adapter's data list is the live list the page renders, so rows reflect loads
        // and read marks as they happen.
        return ((BaseQuickAdapter<SysMsgBean, ?>) list(position).getAdapter()).getData();
    }

    private List<String> titles(int position) {
        List<String> titles = new ArrayList<>();
        for (SysMsgBean bean : rows(position)) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    private boolean badgeShown(int id) {
        return fragment.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tapRow(int position, int row) {
        // The row needs a laid-out view holder, which is why a test scrolls before tapping a far
        // row.
        list(position).findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
    }

    /**
     * The title view itself is not clicked; its grandparent is.
     */
    private static void tapTab(SegmentTabLayout tab, int position) {
        ((View) tab.getTitleView(position).getParent().getParent()).performClick();
    }

    private long requests(String path) {
        // The request log holds paths, so this counts exact matches.
        return server.requests().stream().filter(path::equals).count();
    }

    private boolean readOnServer(String phone, String id) {
        // The server keeps each merchant's read message ids as a JSON array of strings.
        return server.merchant(phone).getAsJsonArray("readMessages").contains(new JsonPrimitive(id));
    }

    @Test
    public void threeTitledPagesListTheirTypesAndStayInStepWithTheTabs() {
        open("13800000000");
        ViewPager vp = fragment.requireView().findViewById(R.id.vp);
        SegmentTabLayout tab = fragment.requireView().findViewById(R.id.tab);
        // Three tabs, with titles matching the pager's page titles in the same order.
        assertEquals(3, tab.getTabCount());
        String[] titles = {"服务通知", "系统公告", "热门活动"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], vp.getAdapter().getPageTitle(i));
            assertEquals(titles[i], tab.getTitleView(i).getText().toString());
        }
        assertTrue(page(0) instanceof ServiceMessageFragment);
        // The service page lists three messages, while the other two pages each show a first page
        // of 10.
        assertEquals(List.of("结算到账通知", "费率调整通知", "商户资料待补充"), titles(0));
        assertEquals(10, rows(1).size());
        assertEquals("系统升级公告", rows(1).get(0).getTitle());
        assertEquals(10, rows(2).size());
        assertEquals("新商户开户礼", rows(2).get(0).getTitle());
        // All three badges show while their pages hold unread messages.
        assertTrue(badgeShown(R.id.vPersonalMsgNum) && badgeShown(R.id.vSysMsgNum) && badgeShown(R.id.vActMsgNum));

        // Tapping the third tab moves the pager and logs a click event carrying the tab index 2.
        tapTab(tab, 2);
        assertEquals(2, vp.getCurrentItem());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.equals("MessageCenterClick: 消息中心2")));
        // Paging the other way moves the tab too, so the two stay in step in both directions.
        vp.setCurrentItem(1);
        assertEquals(1, tab.getCurrentTab());
    }

    @Test
    public void pagesLoadTenAtATimeUntilTheServersTotal() {
        open("13800000000");
        SmartRefreshLayout refreshLayout = page(1).requireView().findViewById(R.id.refreshLayout);
        assertEquals(10, rows(1).size());

        // A load-more fetches the remaining 2 of the system page's 12 messages.
        assertTrue(refreshLayout.autoLoadMore());
        settle();
        assertEquals(12, rows(1).size());
        assertEquals("端午节结算安排", rows(1).get(11).getTitle());
        long sent = requests("message/list");

        // the adapter holds the total: the next load-more asks nothing and reports no more data
        refreshLayout.autoLoadMore();
        settle();
        // No new list request was sent, and the layout reports that there is no more data.
        assertEquals(sent, requests("message/list"));
        assertFalse(refreshLayout.autoLoadMore());

        // Refresh starts again from the first page of 10.
        refreshLayout.autoRefresh();
        settle();
        assertEquals(10, rows(1).size());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageNextTime() {
        open("13800000000");
        SmartRefreshLayout refreshLayout = page(2).requireView().findViewById(R.id.refreshLayout);
        // The first load-more fails to connect. After the app is pointed back at the server, the
        // next load-more asks for the same second page and adds the eleventh activity message,
        // giving 11 rows.
        TestServer.refuseConnections();
        refreshLayout.autoLoadMore();
        settle();
        AppConfig.setBaseUrl(server.url());
        refreshLayout.autoLoadMore();
        settle();
        assertEquals(11, rows(2).size());
    }

    @Test
    public void aRecreatedViewShowsTheSameThreePages() {
        open("13800000000");
        Fragment list = page(1);
        // Detaching and re-attaching destroys and recreates the fragment's view without replacing
        // the fragment.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        settle();
        assertEquals(3, ((ViewPager) fragment.requireView().findViewById(R.id.vp)).getAdapter().getCount());
        // The recreated pager shows the same page fragment object, still holding its 10 rows.
        assertSame(list, page(1));
        assertEquals(10, rows(1).size());
    }

    @Test
    public void theDemoLoginNameSeesNoSamplecorpActivities() {
        open("13900000000");
        // This login name filters one activity message, leaving 9 on the first page, while the
        // system page keeps all 10.
        assertEquals(9, rows(2).size());
        assertFalse(titles(2).contains("合作商城福利"));
        // the system page's filter names another login name: its messages all stay
        assertEquals(10, rows(1).size());
        assertTrue(titles(1).contains("合作金融服务说明"));
    }

    @Test
    public void merchantsWithStatus100SeeNeitherFilteredMessage() {
        open("13700000000");
        // For this merchant both filtered messages are hidden, leaving 9 rows on each of the two
        // pages.
        assertEquals(9, rows(1).size());
        assertFalse(titles(1).contains("合作金融服务说明"));
        assertEquals(9, rows(2).size());
        assertFalse(titles(2).contains("合作商城福利"));
    }

    @Test
    public void othersSeeTheMessagesTheFiltersWouldHide() {
        open("13800000000");
        // The third merchant matches neither filter, so both messages stay.
        assertTrue(titles(1).contains("合作金融服务说明"));
        assertTrue(titles(2).contains("合作商城福利"));
    }

    @Test
    public void tappingAnUnreadMessageMarksItReadOnceAndLowersTheBadge() {
        open("13900000000");
        assertTrue(badgeShown(R.id.vSysMsgNum));
        // The third system row, sys3, starts unread.
        SysMsgBean bean = rows(1).get(2);
        assertEquals("安全提示", bean.getTitle());
        assertFalse(bean.isRead());

        // The tap marks sys3 read on the server, sets the bean's flag, hides the row's unread dot
        // and turns the system badge off, with one read request sent.
        tapRow(1, 2);
        assertTrue(readOnServer("13900000000", "sys3"));
        assertTrue(bean.isRead());
        assertEquals(View.INVISIBLE, list(1).findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.vUnread).getVisibility());
        assertFalse(badgeShown(R.id.vSysMsgNum));
        assertEquals(1, requests("message/read"));

        // Tapping the same, now-read row sends no second read request.
        tapRow(1, 2);
        assertEquals(1, requests("message/read"));
    }

    @Test
    public void htmlMessagesOpenTheDetailPageAndUrlMessagesTheWebPage() {
        openInMain("13800000000");
        // The first service row is an HTML message: its intent opens the detail activity, which is
        // built here to check the title and content.
        tapRow(0, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        assertEquals("结算到账通知", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("您昨日的交易款已结算至尾号0000的银行卡。", ((TextView) page.findViewById(R.id.tvContent)).getText().toString().trim());

        ((ViewPager) fragment.requireView().findViewById(R.id.vp)).setCurrentItem(1);
        settle();
        // The first system row also opens the detail page.
        tapRow(1, 0);
        assertEquals(MsgDetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // Row 4 is scrolled into view so it has a holder; it is a URL message, and it opens the
        // web screen with its URL and title.
        list(1).scrollToPosition(4);
        settle();
        tapRow(1, 4);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/yxjIndex/index.html", web.getStringExtra("path"));
        assertEquals("合作金融服务说明", web.getStringExtra("title"));
    }

    @Test
    public void allReadInTheMainScreenClosesItsLoadingAndAFailureShowsTheNetworkMessage() {
        openInMain("13800000000");
        // All-read shows a loading dialog that closes once the request answers, and every service
        // row is then read.
        fragment.requireView().findViewById(R.id.tvRead).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        settle();
        assertFalse(loading.isShowing());
        assertTrue(rows(0).stream().allMatch(SysMsgBean::isRead));

        // With connections refused, the dialog still closes and the network error toast shows.
        TestServer.refuseConnections();
        fragment.requireView().findViewById(R.id.tvRead).performClick();
        settle();
        assertFalse(loading.isShowing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allReadClearsTheCurrentTabsTypeOnTheServerAndReloadsIt() {
        open("13800000000");
        SegmentTabLayout tab = fragment.requireView().findViewById(R.id.tab);
        tapTab(tab, 2);
        assertTrue(badgeShown(R.id.vActMsgNum));

        // All-read on the third tab marks act1 to act11 read on the server, although only 10 were
        // loaded, so the clear goes by message type. The system badge and sys3 are left untouched.
        fragment.requireView().findViewById(R.id.tvRead).performClick();
        settle();
        for (int i = 1; i <= 11; i++) {
            assertTrue(readOnServer("13800000000", "act" + i));
        }
        assertTrue(rows(2).stream().allMatch(SysMsgBean::isRead));
        assertFalse(badgeShown(R.id.vActMsgNum));
        assertTrue(badgeShown(R.id.vSysMsgNum));
        assertFalse(readOnServer("13800000000", "sys3"));
    }

    @Test
    public void allReadOnTheSystemTabReloadsThePageThatImplementsFinishRefresh() {
        open("13800000000");
        ViewPager vp = fragment.requireView().findViewById(R.id.vp);
        vp.setCurrentItem(1);

        // All-read on the system tab reloads that page with every row read and turns its badge
        // off.
        fragment.requireView().findViewById(R.id.tvRead).performClick();
        settle();
        assertTrue(rows(1).stream().allMatch(SysMsgBean::isRead));
        assertFalse(badgeShown(R.id.vSysMsgNum));
    }
}
