/*
 * Covers the personal centre and the screens it opens: the profile, the balance list, and
 * withdrawing. Each is reached by logging in with PHONE and tapping through. balance() keeps its
 * ActivityController so that returnTo can replay the lifecycle of coming back to the balance
 * screen. That replay is how the reload on return is tested.
 */
package com.zm.bgssf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zm.bgssf.activity.GerenxinxiActivity;
import com.zm.bgssf.activity.GerenzhongxinActivity;
import com.zm.bgssf.activity.TixianActivity;
import com.zm.bgssf.activity.WodeyueActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11-14: personal centre, balance, profile, withdraw. */
public class CentreTest extends AppTest {

	/**
	 * The extra idle lets the centre's own requests answer before the test reads its views.
	 */
	private GerenzhongxinActivity centre() {
		click(loggedIn(PHONE), R.id.home_geren);
		GerenzhongxinActivity centre = next(GerenzhongxinActivity.class);
		idle();
		return centre;
	}

	/** The balance screen, opened from the personal centre. */
	private ActivityController<WodeyueActivity> balance() {
		click(centre(), R.id.geren_rl_shangmenfei);
		// The controller is kept, not just the activity, because returnTo drives its lifecycle
		// later.
		ActivityController<WodeyueActivity> balance = Robolectric.buildActivity(WodeyueActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		idle();
		return balance;
	}

	/** Back on the balance screen from the one it opened. */
	private void returnTo(ActivityController<WodeyueActivity> balance) {
		// Pause, stop, restart, start, resume is the sequence a screen goes through when the
		// screen above it closes. Idling afterwards lets any reload answer.
		balance.pause().stop().restart().start().resume();
		idle();
	}

	private TixianActivity withdraw(WodeyueActivity balance) {
		click(balance, R.id.yue_tixian);
		return next(TixianActivity.class);
	}

	@Test
	public void personalCentreShowsProfileAndFinishedOrders() {
		// Dates shown on screen depend on the default time zone, so fixing it to UTC makes the
		// expected row time the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		GerenzhongxinActivity centre = centre();
		assertEquals("张师傅", text(centre, R.id.geren_tv_name));
		assertEquals(PHONE, text(centre, R.id.geren_tv_phone));
		assertEquals("100.00", text(centre, R.id.geren_tv_fee));
		// Picasso delivers the avatar asynchronously. One second of looper time lets it arrive,
		// and the 300-pixel width comes from its resize.
		waitSeconds(1);
		ImageView avatar = (ImageView) centre.findViewById(R.id.geren_rv_img);
		assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		assertEquals(1, rows(centre, R.id.geren_list));
		View row = row(centre, R.id.geren_list, 0);
		assertEquals("2025-12-12 00:40", text(row, R.id.item_geren_time));
		assertEquals("上门费：70.00元", text(row, R.id.item_geren_fee));
		assertEquals("热水器维修", text(row, R.id.item_geren_leixing));
		assertEquals("周先生", text(row, R.id.item_geren_name));
		assertEquals("北京市丰台区丽泽路16号", text(row, R.id.item_geren_dizhi));
		ImageView paid = (ImageView) row.findViewById(R.id.item_geren_zhuangtai);
		// The paid-status icon is identified by the resource it was created from.
		assertEquals(R.mipmap.gz_xianxia, shadowOf(paid.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void balanceRefreshesOnReturnWithoutDoubledRows() {
		ActivityController<WodeyueActivity> balance = balance();
		assertEquals("100.00", text(balance.get(), R.id.yue_yue));
		assertEquals(1, rows(balance.get(), R.id.yue_list));
		// Going to the withdraw screen and coming back twice must reload the list in place, not
		// append to it, so the row count stays 1.
		withdraw(balance.get());
		returnTo(balance);
		returnTo(balance);
		assertEquals(1, rows(balance.get(), R.id.yue_list));
	}

	@Test
	public void profileShowsWhatMyinfoReturned() {
		click(centre(), R.id.geren_ll_ziliao);
		GerenxinxiActivity profile = next(GerenxinxiActivity.class);
		assertEquals("真实姓名：张三", text(profile, R.id.gerenxinxi_truename));
		assertEquals("姓名：张师傅", text(profile, R.id.gerenxinxi_name));
		assertEquals("手机号：" + PHONE, text(profile, R.id.gerenxinxi_phone));
		assertEquals("银行卡号：6222020000000001", text(profile, R.id.gerenxinxi_card));
	}

	@Test
	public void withdrawPartThenAll() {
		ActivityController<WodeyueActivity> balance = balance();
		TixianActivity part = withdraw(balance.get());
		assertEquals("100.00", text(part, R.id.tixian_tv_keyong));
		// Withdrawing 30 from 100.00 leaves 70.00. The withdraw-all button then brings the balance
		// to 0.00.
		type(part, R.id.tixian_et_money, "30");
		click(part, R.id.tixian_tv_bufen);
		returnTo(balance);
		assertEquals("70.00", text(balance.get(), R.id.yue_yue));
		TixianActivity all = withdraw(balance.get());
		click(all, R.id.tixian_tv_quanbu);
		returnTo(balance);
		assertEquals("0.00", text(balance.get(), R.id.yue_yue));
	}

	@Test
	public void withdrawRefusesAnEmptyOrTooBigAmount() {
		ActivityController<WodeyueActivity> balance = balance();
		TixianActivity withdraw = withdraw(balance.get());
		click(withdraw, R.id.tixian_tv_bufen);
		assertEquals("请输入提现金额", toast());
		// One cent more than the available 100.00 is refused, and the balance is unchanged after
		// returning.
		type(withdraw, R.id.tixian_et_money, "100.01");
		click(withdraw, R.id.tixian_tv_bufen);
		assertEquals("余额不足", toast());
		returnTo(balance);
		assertEquals("100.00", text(balance.get(), R.id.yue_yue));
	}
}
