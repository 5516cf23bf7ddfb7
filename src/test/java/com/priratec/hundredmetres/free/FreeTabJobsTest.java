/*
 * Drives the main screen's Free tab through Robolectric, with each test logging in its own phone
 * number. Helpers find a view by the text it shows, climb to the enclosing RecyclerView or to its
 * row, and read the goods names from the rows' name views, so assertions compare the visible order
 * of goods. Tests click through fragments, check which fragment the driver reports on top, and
 * sometimes return with onBackPressed. They rely on the driver's click and idle to let queued UI
 * work settle before views are read.
 */
package com.priratec.hundredmetres.free;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.GoodsByCategoryFragment;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;
import com.priratec.hundredmetres.ui.free.mall.baimi.BaiMiMallFragment;
import com.priratec.hundredmetres.ui.free.search.BaiMiSearchResultFragment;
import com.priratec.hundredmetres.ui.free.search.FreeSearchResultFragment;
import com.priratec.hundredmetres.ui.main.MainFragment;
import com.renvafen.fragmentation.BaseFragment;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs of the rebate-shopping tab (J29-J33, J40) from the main screen's Free tab, against the goods
 * of stubs/server/data.json. A tall screen lets each list lay out all of its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FreeTabJobsTest {

    /** The goods names a list shows, in order. */
    static List<String> names(RecyclerView list) {
        // Only the rows currently attached as children are read. A child without tv_goods_name
        // adds nothing, so rows without a goods name do not shift the list.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_goods_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The list under root that shows text. */
    static RecyclerView listWith(View root, String text) {
        // The assertion fails with the searched text as its message when no view shows it;
        // otherwise parents are climbed to the nearest RecyclerView.
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!(view instanceof RecyclerView)) view = (View) view.getParent();
        return (RecyclerView) view;
    }

    /** Clicks the list item (the RecyclerView row) that shows text. */
    static void clickItem(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        click(view);
    }

    /** The title that reads text in the category strip (magic_indicator) under root. */
    static View title(View root, String text) {
        // Takes the first child five times down from magic_indicator to reach the container of
        // title views, so any change in the indicator's nesting breaks this path. Each child is
        // cast to ClipPagerTitleView and matched on its exact text. If nothing matches, an
        // AssertionError naming the text is thrown.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) root.findViewById(
                R.id.magic_indicator)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (text.equals(((ClipPagerTitleView) titles.getChildAt(i)).getText())) return titles.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /**
     * Logs in, starts the main activity, and switches to the Free tab, which is the starting point
     * of most tests below.
     */
    static MainActivity freeTab(String phone) throws Exception {
        AppDriver.loginAs(phone);
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        return main;
    }

    @Test
    public void freeHomeShowsCategoryTabsFeaturedHubAndPlatformTabs() throws Exception {
        MainActivity main = freeTab("13900014029");
        View root = main.getWindow().getDecorView();
        ViewPager pages = main.findViewById(R.id.vp_free);
        // The pager is expected to hold eight category pages for the test server's categories.
        assertEquals(8, pages.getAdapter().getCount());
        // featured hub: deepest cut Taobao goods, best-selling own-mall goods
        assertEquals("化妆棉 200片", ((TextView) root.findViewById(R.id.tv_first_name1)).getText().toString());
        assertEquals("辣条大礼包 1kg", ((TextView) root.findViewById(R.id.tv_dou_name1)).getText().toString());
        // platform tabs
        ViewPager platforms = main.findViewById(R.id.vp_home_free);
        assertNotNull(withText(platforms, "麻辣辣条 20包"));
        // The tab label's parent is clicked, so the tab container rather than the text view
        // receives the click. The chosen tab is index 3 of the platform pager.
        click((View) withText(main.findViewById(R.id.tab_home_free), "唯品会").getParent());
        assertEquals(3, platforms.getCurrentItem());
        // The list on this platform tab must not contain goods from the platform tab shown first.
        assertNull(withText(listWith(platforms, "品牌羊毛大衣 女"), "麻辣辣条 20包"));
        // a category page lists that category's goods and sub-categories
        click(title(main.findViewById(R.id.vp_free).getRootView(), "美食"));
        // The page is fetched from the adapter at the pager's current item, so the checks below
        // read only the selected category's fragment view.
        View page = ((FragmentListPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        assertNotNull(withText(page.findViewById(R.id.rv_goods_menu), "坚果零食"));
        assertNotNull(withText(page, "夏威夷果 500g"));
        assertNull(withText(page, "碎花连衣裙 夏季"));
        clickItem(page, "夏威夷果 500g");
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    @Test
    public void classificationOpensASubCategorysGoodsAndSortsReorderThem() throws Exception {
        MainActivity main = freeTab("13900014030");
        // The classification page opens with sub-categories that include the nut-snacks entry.
        // Choosing another category replaces them, and a sub-category opens its own goods page.
        click(main.findViewById(R.id.rl_free_classification));
        View root = top(main).getView();
        assertNotNull(withText(root.findViewById(R.id.rv_goods_category_free), "坚果零食"));
        clickItem(root.findViewById(R.id.rv_classification_list), "女装");
        assertNull(withText(root.findViewById(R.id.rv_goods_category_free), "坚果零食"));
        clickItem(root.findViewById(R.id.rv_goods_category_free), "连衣裙");
        assertTrue(top(main) instanceof GoodsByCategoryFragment);
        root = top(main).getView();
        RecyclerView list = root.findViewById(R.id.rv_goods_by_category);
        // The goods appear in default order first. The first price-sort click flips them and a
        // second click restores them, and the sales sort toggles the same way; with two goods [A,
        // B], the sequence is [B, A] then [A, B].
        assertEquals(Arrays.asList("法式方领连衣裙", "雪纺碎花连衣裙"), names(list));
        click(root.findViewById(R.id.ll_price_sort));
        assertEquals(Arrays.asList("雪纺碎花连衣裙", "法式方领连衣裙"), names(list));
        click(root.findViewById(R.id.ll_price_sort));
        assertEquals(Arrays.asList("法式方领连衣裙", "雪纺碎花连衣裙"), names(list));
        click(root.findViewById(R.id.ll_sales_sort));
        assertEquals(Arrays.asList("雪纺碎花连衣裙", "法式方领连衣裙"), names(list));
        click(root.findViewById(R.id.ll_sales_sort));
        assertEquals(Arrays.asList("法式方领连衣裙", "雪纺碎花连衣裙"), names(list));
        clickItem(list, "雪纺碎花连衣裙");
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    static void enter(EditText input) {
        // Only a key-down ENTER is dispatched, so the search input must act on it alone. idle then
        // runs the queued work, such as the fragment switch.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void searchListsTheMatchingGoodsAndKeepsTheKeywordInTheHistory() throws Exception {
        MainActivity main = freeTab("13900014031");
        click(main.findViewById(R.id.rl_search));
        BaseFragment search = top(main);
        EditText input = search.getView().findViewById(R.id.edit_text_search);
        input.setText("连衣裙");
        // Typing followed by idle is enough to fill the suggestion list before ENTER is pressed.
        idle();
        assertNotNull(withText(search.getView().findViewById(R.id.rv_search_list), "雪纺碎花连衣裙"));
        enter(input);
        assertTrue(top(main) instanceof FreeSearchResultFragment);
        RecyclerView results = top(main).getView().findViewById(R.id.rv_goods_by_search);
        assertEquals(Arrays.asList("碎花连衣裙 夏季", "法式方领连衣裙", "雪纺碎花连衣裙"), names(results));
        clickItem(results, "法式方领连衣裙");
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
        // The two backs pop the details page and then the results page, returning to the same
        // search fragment instance, whose history now holds the keyword.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        assertEquals(search, top(main));
        assertNotNull(withText(search.getView().findViewById(R.id.flow_layout_search), "连衣裙"));
    }

    @Test
    public void anEmptyKeywordIsIgnoredByEnterAndSentAsItIsByTheSearchButton() throws Exception {
        MainActivity main = freeTab("13900014032");
        click(main.findViewById(R.id.rl_search));
        BaseFragment search = top(main);
        // ENTER on an empty field leaves the search fragment on top. The search button still opens
        // the results page, and the server's missing-keywords message appears as a toast.
        enter((EditText) search.getView().findViewById(R.id.edit_text_search));
        assertEquals(search, top(main));
        click(search.getView().findViewById(R.id.btn_search));
        assertTrue(top(main) instanceof FreeSearchResultFragment);
        assertEquals("缺少参数keywords", AppDriver.toast());
    }

    @Test
    public void ownMallListsEachCategorysGoodsAndSearchesItsOwnGoods() throws Exception {
        MainActivity main = freeTab("13900014033");
        click(main.findViewById(R.id.btn_baimi_youxuan));
        assertTrue(top(main) instanceof BaiMiMallFragment);
        View root = top(main).getView();
        RecyclerView snacks = listWith(root.findViewById(R.id.view_pager_baimi), "夏威夷果 500g");
        assertEquals(Arrays.asList("夏威夷果 500g", "辣条大礼包 1kg"), names(snacks));
        // Child 2 of the title bar opens the own mall's search, so this click depends on the title
        // bar's child order.
        click(((ViewGroup) root.findViewById(R.id.title_bar)).getChildAt(2));
        EditText input = top(main).getView().findViewById(R.id.edit_text_search);
        // After submission, this one-character keyword matches exactly one own-mall item.
        input.setText("果");
        idle();
        assertNotNull(withText(top(main).getView().findViewById(R.id.rv_search_list), "夏威夷果 500g"));
        enter(input);
        assertTrue(top(main) instanceof BaiMiSearchResultFragment);
        RecyclerView results = top(main).getView().findViewById(R.id.rv_baimi_by_search);
        assertEquals(Arrays.asList("夏威夷果 500g"), names(results));
        clickItem(results, "夏威夷果 500g");
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    /** The goods a mall's category page shows after a click on its title. */
    static List<String> pageNames(MainActivity main, String title, int pagerId, int listId) {
        // The title is clicked first and the current page is read from the adapter after, so the
        // names come from the page that the click selected.
        click(title(top(main).getView(), title));
        ViewPager pager = top(main).getView().findViewById(pagerId);
        return names(((FragmentListPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(listId));
    }

    @Test
    public void eachPartnerMallListsItsPlatformsGoods() throws Exception {
        MainActivity main = freeTab("13900014034");
        click(main.findViewById(R.id.ll_jd_module));
        assertEquals(Arrays.asList("京东自营 每日坚果 750g", "速溶咖啡 30条"),
                pageNames(main, "美食", R.id.view_pager_jd, R.id.rv_jd_mall_list));
        // The module row opens its own product list, which is read from rv_module_produce_list in
        // the fragment now on top.
        clickItem(top(main).getView().findViewById(R.id.rv_customize_module), "京东秒杀");
        assertEquals(Arrays.asList("京东自营 每日坚果 750g", "抽纸 24包"),
                names(top(main).getView().findViewById(R.id.rv_module_produce_list)));
        // The two backs close the module list and then the first partner mall, returning to the
        // Free tab before the next mall is opened.
        main.onBackPressed();
        main.onBackPressed();
        click(main.findViewById(R.id.ll_pdd_module));
        assertEquals(Arrays.asList("晾衣架 20只"), pageNames(main, "居家", R.id.view_pager_pdd, R.id.rv_pdd_mall_list));
        main.onBackPressed();
        click(main.findViewById(R.id.ll_wph_module));
        assertEquals(Arrays.asList("品牌羊毛大衣 女", "精华水 150ml", "运动卫衣 男"),
                names(top(main).getView().findViewById(R.id.rv_goods_each_mall)));
        // On this mall the price sort reverses the three goods. On the next mall the sales sort
        // moves the last of three goods to the front.
        click(top(main).getView().findViewById(R.id.ll_price_sort_each));
        assertEquals(Arrays.asList("运动卫衣 男", "精华水 150ml", "品牌羊毛大衣 女"),
                names(top(main).getView().findViewById(R.id.rv_goods_each_mall)));
        main.onBackPressed();
        click(main.findViewById(R.id.ll_sn_module));
        RecyclerView suning = top(main).getView().findViewById(R.id.rv_goods_each_mall);
        assertEquals(Arrays.asList("智能手环", "电热水壶 1.7L", "不粘炒锅 32cm"), names(suning));
        click(top(main).getView().findViewById(R.id.ll_sales_sort_each));
        assertEquals(Arrays.asList("不粘炒锅 32cm", "智能手环", "电热水壶 1.7L"), names(suning));
        clickItem(suning, "电热水壶 1.7L");
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    /** Confirms the Taobao authorization prompt, then the authorization dialog's go button. */
    static void authorize(MainActivity main) {
        // Two dialogs appear in turn. The first is accepted through the button whose text equals
        // the confirm string resource. The latest dialog after that is the authorization dialog,
        // and its go button starts the login.
        click(main.findViewById(R.id.btn_authorization));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(withText(confirm.getWindow().getDecorView(), main.getString(R.string.confirm)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_authorization));
    }

    @Test
    public void taobaoAuthorizationShowsTheLoginAnswerAndBindsOnASignIn() throws Exception {
        MainActivity main = freeTab("13900014040");
        View prompt = main.findViewById(R.id.fl_tb_login);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        authorize(main);
        assertEquals("淘宝授权不可用：未安装淘宝", AppDriver.toast());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // With no answer set, the first attempt ends in the not-installed toast and the prompt
        // stays. setTestAnswer supplies the login result for the second attempt, and the finally
        // block clears it so the static answer does not carry into other tests.
        AlibcLogin.setTestAnswer("tb-40", "nick", "token-40");
        try {
            authorize(main);
        } finally {
            AlibcLogin.setTestAnswer(null, null, null);
        }
        assertEquals("授权成功", AppDriver.toast());
        // After the successful sign-in, the server reports tb_empower_status 1.
        assertEquals(1, AppDriver.api().getTaobaoAuthStatus().blockingFirst().getData().getTb_empower_status());
        // Switching to the home tab and back makes the Free tab show its prompt again, and the
        // prompt is now hidden.
        click(main.findViewById(R.id.btn_container_home));
        click(main.findViewById(R.id.btn_container_free));
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void searchResultPlatformTabsListTheirGoodsWithTheirOwnSortControls() throws Exception {
        MainActivity main = freeTab("13900014035");
        click(main.findViewById(R.id.rl_search));
        EditText input = top(main).getView().findViewById(R.id.edit_text_search);
        input.setText("衣");
        enter(input);
        View root = top(main).getView();
        RecyclerView results = root.findViewById(R.id.rv_goods_by_search);
        assertEquals(Arrays.asList("碎花连衣裙 夏季", "法式方领连衣裙", "雪纺碎花连衣裙"), names(results));
        // The platform tabs reuse the same results list. One platform hides the price sort, and
        // another shows the price sort but hides the sales sort.
        click(root.findViewById(R.id.tv_search_result_pdd));
        assertEquals(Arrays.asList("晾衣架 20只"), names(results));
        assertEquals(View.GONE, root.findViewById(R.id.ll_price_sort).getVisibility());
        click(root.findViewById(R.id.tv_search_result_wph));
        assertEquals(Arrays.asList("品牌羊毛大衣 女", "运动卫衣 男"), names(results));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_price_sort).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_sales_sort).getVisibility());
        click(root.findViewById(R.id.ll_price_sort));
        // On that tab, the price sort reverses the two results.
        assertEquals(Arrays.asList("运动卫衣 男", "品牌羊毛大衣 女"), names(results));
    }

    @Test
    public void loggedOutNoAuthorizationPromptShowsAndTheClassificationAsksForLogin() throws Exception {
        // When logged out, the authorization prompt stays hidden. The classification entry then
        // starts LoginActivity instead of pushing a fragment, so MainFragment stays on top.
        AppDriver.logout();
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        assertEquals(View.GONE, main.findViewById(R.id.fl_tb_login).getVisibility());
        click(main.findViewById(R.id.rl_free_classification));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(top(main) instanceof MainFragment);
    }
}
