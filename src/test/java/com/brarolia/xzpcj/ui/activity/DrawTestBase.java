package com.brarolia.xzpcj.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.presenter.CaoGaoListPresenter;
import com.brarolia.xzpcj.presenter.PrizeListPresenter;
import com.brarolia.xzpcj.presenter.PrizePresenter;
import com.brarolia.xzpcj.presenter.ReleasePrizePresenter;
import com.brarolia.xzpcj.presenter.SavePresenter;
import com.brarolia.xzpcj.rxbus.RxBus;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Draws' parts made on the server through the app's presenters, as the set-up screens make them. */
abstract class DrawTestBase extends AppTestBase {

    /** Prize tiers (one a name; the first has two pictures); their ids joined by ",". */
    String tiers(String... names) {
        // Picture URLs point into the uploads folder of the server the app is built against.
        String pic = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "uploads/";
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            // Names go into the JSON unescaped, so they must hold no quote or backslash. For
            // example, ("手机","耳机") gives tier 1 with a.png|b.png and tier 2 with a.png.
            data.append(i == 0 ? "" : ",").append("{\"prize_name\":\"").append(names[i])
                    .append("\",\"prize_number\":").append(i + 1).append(",\"collar_prize\":1,\"img\":\"")
                    .append(pic).append("a.png").append(i == 0 ? "|" + pic + "b.png" : "").append("\"}");
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", data.append("]").toString());
        // The presenter's callback result is taken to be the saved tiers, in the order sent.
        List<Prize> saved = (List<Prize>) call(cb -> new PrizePresenter("t", cb).submit(null, params));
        // Needs at least one name; with none, get(0) throws.
        String ids = saved.get(0).getId();
        for (int i = 1; i < saved.size(); i++) ids += "," + saved.get(i).getId();
        return ids;
    }

    /** An introduction with one text item. */
    PrizeJieSao intro(String title, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("data", "[{\"type\":1,\"data\":\"" + text + "\"}]");
        return (PrizeJieSao) call(cb -> new SavePresenter("t", cb).save(null, params));
    }

    /** A draw by count saved as draft ("0") or published ("1"). */
    void draw(String tierIds, String templateId, String saveType, int count) {
        // Padding makes three slots for one or two ids: "5" becomes ["5","0","0"]. Ids past the
        // third are ignored.
        String[] ids = (tierIds + ",0,0").split(",");
        Map<String, String> params = new HashMap<>();
        params.put("one_prize_id", ids[0]);
        params.put("two_prize_id", ids[1]);
        params.put("three_prize_id", ids[2]);
        params.put("template_id", templateId);
        // These draws are always by count, so draw_count is the number of people who trigger the
        // draw.
        params.put("draw_type", "2");
        params.put("draw_count", "" + count);
        params.put("save_type", saveType);
        call(cb -> new ReleasePrizePresenter("t", cb).releasePrize(params));
    }

    /** n draws by count 1..n all drafts ("0") or all published ("1"). */
    void draws(int n, String saveType) {
        // All n draws share one tier set and one introduction. Only the count (1..n) tells them
        // apart.
        String tiers = tiers("手机");
        String intro = intro("抽奖", "快来").getId();
        for (int i = 1; i <= n; i++) draw(tiers, intro, saveType, i);
    }

    /** Page 1 of the user's drafts, or of the published draws. */
    List<Prize> list(boolean drafts) {
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        page.put("limit", "10");
        return (List<Prize>) call(cb -> {
            if (drafts) new CaoGaoListPresenter("t", cb).getList(page);
            else new PrizeListPresenter("t", cb).getList(page);
        });
    }

    /** Chooses the draw type in the form's option picker (0 by time, 1 by count). */
    void pickType(ReleasePrizeActivity release, int row) {
        tap(release.prizeTypeTv);
        AlertDialog picker = (AlertDialog) dialog();
        // The row is only ticked here; the positive button applies the choice, as a user would.
        shadowOf(picker).clickOnItem(row);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Taps publish on the main screen and returns the form it starts.
     */
    ReleasePrizeActivity openForm(MainActivity main) {
        tap(main, R.id.activity_main_publish);
        return launchNext(main, ReleasePrizeActivity.class);
    }

    /** The tiers and introduction handed to the form as their screens hand them (RxBus 177, 173). */
    void fill(ReleasePrizeActivity form, String tierIds, PrizeJieSao intro) {
        // These event codes must match the ones the form subscribes to.
        RxBus.getDefault().post(177, tierIds);
        RxBus.getDefault().post(173, intro);
        // The wait counts ids by comma, so "3,4" waits for two tier rows.
        waitFor("the tiers", () -> form.prizeAdapter.getItemCount() == tierIds.split(",").length);
    }

    /** The drafts box opened from the mine tab, once it shows rows rows. */
    PrizeCaoGaoActivity openBox(MainActivity main, int rows) {
        tap(main, R.id.activity_main_tab2_rl);
        tap(main, R.id.mine_caogao_tv);
        PrizeCaoGaoActivity box = launchNext(main, PrizeCaoGaoActivity.class);
        // Waits for the data, then idles so the rows are laid out before callers read them.
        waitFor("the drafts", () -> box.prizes.size() == rows);
        idle();
        return box;
    }

    /**
     * Taps the sure button on whichever dialog is showing now.
     */
    void confirm() {
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
    }
}
