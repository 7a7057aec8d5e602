/*
 * Drives the app through guest login and the slider to a club record page, then checks the text,
 * style, row orientation and tap intent of each field view that Utils.setFieldsData built; the
 * other two tests call Utils directly on fresh views. The helpers find a field by its label: find
 * walks the view tree depth-first for the first exact text match, and value takes the label's
 * parent row and returns its second child, so each lookup relies on a label sitting first in a row
 * with its value. tap and next take intents from the application's queue of started activities, so
 * each tap must be read by exactly one next before the following tap. assertStyle checks size to
 * within 0.01 px, treats a null typeface as normal, and compares colours as hex strings so that a
 * mismatch prints readable digits.
 */
package com.ixsato.AFC;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Field display (Utils.setFieldsData) on the record pages, and the text style rule
 * (Utils.setTextStyle) all its texts rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldsTest {

    /** Clubs → Riverside FC; record 1201's page shows every field type, each tap starts its intent. */
    @Test
    public void recordFieldsShowAndTap() throws Exception {
        // The slider's menu taps read the running task, so Home is set as the top activity before
        // the slider is used.
        HomeActivity home = AppDriver.startAsGuest();
        AppDriver.setTopActivity(home);
        find(home.findViewById(R.id.linSliderContent), "Clubs").performClick();
        ListTemplateActivity list = AppDriver.follow(ListTemplateActivity.class, 5000);
        View row = find(list.findViewById(R.id.lstview), "Riverside FC");
        while (((View) row.getParent()).getId() != R.id.lstview) row = (View) row.getParent();
        row.performClick();
        ViewPager pager = AppDriver.follow(ViewPagerActivity.class, 5000).findViewById(R.id.viewpager);
        // The pager adds its page views after layout, so this waits up to 3 s for the first child
        // and reads child 0 as the shown record page.
        AppDriver.settle(() -> pager.getChildCount() > 0, 3000);
        View page = pager.getChildAt(0);

        // texts gives visible non-empty text views depth-first, so labels and values alternate
        // field by field; Crest, Photos and Handbook show only a label because their values are
        // image views with no text.
        assertEquals(Arrays.asList("Club", "Riverside FC", "Team", "First Team", "Coach", "Sam Carter",
                "Email", "firstteam@riverside.example", "Phone", "+44 20 7946 0001", "Mobile", "+44 7700 900001",
                "Crest", "Photos", "About", "Founded in 1902, Riverside FC plays in red and white.\n"
                        + "Training is on Tuesday and Thursday evenings.", "Website", "http://www.riverside.example",
                "Handbook", "Ground", "Riverside Park, Mill Lane, London", "Registered until", "31/12/2099"),
                AppDriver.texts(page));
        // The Club value has its own style (32 px, bold, blue), unlike the shared label style (24
        // px bold grey) and value style (28 px normal dark) checked in the loop below.
        assertStyle((TextView) value(page, "Club"), 32, Typeface.BOLD, 0xff0b3d91);
        for (String label : new String[] { "Team", "Email", "Phone", "Mobile", "About", "Website", "Ground" }) {
            assertStyle((TextView) find(page, label), 24, Typeface.BOLD, 0xff555555);
            assertStyle((TextView) value(page, label), 28, Typeface.NORMAL, 0xff1a1a1a);
        }
        // Short fields put label and value side by side, while About stacks them; value() works
        // for both since it only takes child 1 of the row.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) find(page, "Team").getParent()).getOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) find(page, "About").getParent()).getOrientation());
        Spanned about = (Spanned) ((TextView) value(page, "About")).getText();
        // Index 0 assumes the About value carries at least one StyleSpan; it must cover exactly
        // "red and white", so markup in that field is shown as bold rather than as text.
        StyleSpan bold = about.getSpans(0, about.length(), StyleSpan.class)[0];
        assertEquals("red and white", about.subSequence(about.getSpanStart(bold), about.getSpanEnd(bold)).toString());

        // The Email tap builds a send intent typed as mail, with the address as a one-element
        // EXTRA_EMAIL array.
        Intent mail = tap(value(page, "Email"));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "firstteam@riverside.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertView(Intent.ACTION_DIAL, "tel:+44 20 7946 0001", tap(value(page, "Phone")));
        // Phone dials at once, but Mobile opens a chooser; each pass clicks Mobile again and takes
        // the latest dialog, so item 0 checks the dial intent and item 1 the SMS view intent with
        // the number in the "address" extra.
        for (int item = 0; item < 2; item++) {
            value(page, "Mobile").performClick();
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("+44 7700 900001", shadowOf(choice).getTitle().toString());
            assertEquals("[Call, SMS]", Arrays.toString(shadowOf(choice).getItems()));
            shadowOf(choice).clickOnItem(item);
            Intent started = next();
            if (item == 0) {
                assertView(Intent.ACTION_DIAL, "tel:+44 7700 900001", started);
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("vnd.android-dir/mms-sms", started.getType());
                assertEquals("+44 7700 900001", started.getStringExtra("address"));
            }
        }
        // Crest and Photos values are view groups holding one image view per picture; each child
        // opens its own image URL, and Photos must hold exactly two.
        ViewGroup crest = (ViewGroup) value(page, "Crest"), photos = (ViewGroup) value(page, "Photos");
        assertView(Intent.ACTION_VIEW, "http://cms.example/images/crest.png", tap(crest.getChildAt(0)));
        assertEquals(2, photos.getChildCount());
        assertView(Intent.ACTION_VIEW, "http://cms.example/images/pitch1.png", tap(photos.getChildAt(0)));
        assertView(Intent.ACTION_VIEW, "http://cms.example/images/pitch2.png", tap(photos.getChildAt(1)));
        // Handbook's value is a single ImageView, the file icon, which opens the pdf URL.
        ImageView file = (ImageView) value(page, "Handbook");
        assertView(Intent.ACTION_VIEW, "http://cms.example/files/handbook.pdf", tap(file));
        assertView(Intent.ACTION_VIEW, "http://www.riverside.example", tap(value(page, "Website")));
        // The address is URL-encoded into a geo query: each space becomes %20 and the comma %2C.
        assertView(Intent.ACTION_VIEW, "geo:0,0?q=Riverside%20Park%2C%20Mill%20Lane%2C%20London", tap(value(page, "Ground")));
        // Pictures load in the background, so this waits up to 10 s until both the handbook icon
        // and the crest image have drawables.
        assertTrue("pictures and the pdf logo load", AppDriver.settle(() -> file.getDrawable() != null
                && ((ImageView) crest.getChildAt(0)).getDrawable() != null, 10000));
    }

    /** setTextStyle: size in px or as a dimen id, each style name, a bad colour or size leaves that part. */
    @Test
    public void textStyleFormats() {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The default colour is kept so that calls whose colour part is rejected or missing can be
        // checked as leaving the colour unchanged.
        int colour = text.getCurrentTextColor();
        utils.setTextStyle(text, "2131165205,bold,#00000");   // HomeActivity's: a dimen id and a bad colour
        // The expected size is the resolved R.dimen.home_text_size in px, so the first number is
        // looked up as a resource rather than applied as px.
        assertStyle(text, text.getResources().getDimension(R.dimen.home_text_size), Typeface.BOLD, colour);
        // "red1" is not a colour, so only size 30 and normal style apply.
        utils.setTextStyle(text, "30,normal,red1");
        assertStyle(text, 30, Typeface.NORMAL, colour);
        utils.setTextStyle(text, Constants.HEADER_TEXT_STYLE);  // MyApplication's: "<px as float>,normal,#ffffff"
        assertStyle(text, text.getResources().getDimension(R.dimen.header_text_size), Typeface.NORMAL, 0xffffffff);
        // Spaces around each part are ignored, and a six-digit colour gets full alpha: #0b3d91
        // becomes 0xff0b3d91.
        utils.setTextStyle(text, " 22 , italic , #0b3d91 ");
        assertStyle(text, 22, Typeface.ITALIC, 0xff0b3d91);
        // Neither part parses, so the previous size, italic style and colour all stay rather than
        // being reset.
        utils.setTextStyle(text, "big,heavy");
        assertStyle(text, 22, Typeface.ITALIC, 0xff0b3d91);
        // With only two parts the colour keeps the earlier blue; "bolditalic" maps to
        // Typeface.BOLD_ITALIC.
        utils.setTextStyle(text, "26,bolditalic");
        assertStyle(text, 26, Typeface.BOLD_ITALIC, 0xff0b3d91);
    }

    /** setFieldsData: an empty value adds nothing; label position 0 shows no label; no format takes the default; CMS entities unescaped. */
    @Test
    public void fieldRules() throws Exception {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        LinearLayout into = new LinearLayout(RuntimeEnvironment.getApplication());
        // A value of only a space counts as empty, so no row is added at all.
        utils.setFieldsData(new JSONObject("{\"fieldType\":\"text\",\"title\":\"Empty\",\"labelPosition\":1,\"value\":\" \"}"), into, "", "");
        assertEquals(0, into.getChildCount());
        // The value's entities are unescaped first, so &lt;i&gt; becomes a real tag that renders
        // as italic and the shown text reads "Cup & League double".
        utils.setFieldsData(new JSONObject("{\"fieldType\":\"text\",\"title\":\"Hidden\",\"labelPosition\":0,"
                + "\"value\":\"Cup &amp; League &lt;i&gt;double&lt;/i&gt;\"}"), into, "", "");
        assertEquals(Arrays.asList("Cup & League double"), AppDriver.texts(into));
        // Even with no label, the value sits inside a row view group, as its first child.
        TextView shown = (TextView) ((ViewGroup) into.getChildAt(0)).getChildAt(0);
        // With an empty format the default TEST_TEXT_STYLE applies; text() takes its px size from
        // that format's first part.
        assertStyle(shown, text(Constants.TEST_TEXT_STYLE), Typeface.NORMAL, 0xff1a1a1a);
        assertEquals(Typeface.ITALIC, ((Spanned) shown.getText()).getSpans(0, shown.length(), StyleSpan.class)[0].getStyle());
    }

    /**
     * Parses the first comma part as px; for example "30,normal,red1" gives 30.0.
     */
    private static float text(String format) {
        return Float.parseFloat(format.split(",")[0]);
    }

    private static void assertStyle(TextView view, float size, int style, int colour) {
        assertEquals(size, view.getTextSize(), 0.01f);
        assertEquals(style, view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle());
        assertEquals(Integer.toHexString(colour), Integer.toHexString(view.getCurrentTextColor()));
    }

    private static void assertView(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static Intent tap(View view) {
        view.performClick();
        return next();
    }

    private static Intent next() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap starts an activity", started);
        return started;
    }

    /** The view shown after a field's label, in the label's row. */
    private static View value(View page, String label) {
        // The label and its value share this parent row, label first.
        ViewGroup row = (ViewGroup) find(page, label).getParent();
        return row.getChildAt(1);
    }

    /** The first text view under root showing exactly text. */
    private static View find(View root, String text) {
        // Matches the whole text exactly and, unlike texts(), also reaches hidden views.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
