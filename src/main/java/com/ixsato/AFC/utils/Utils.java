/*
 * Helpers that the screens share. The static members need no instance: the isNotif and isPopupOpen
 * flags, the foreground check, the redirect to NotifDetailActivity built from values in
 * PrefHelper, the click fade and two fixes for CMS text. An instance holds a Context. Its main use
 * is setFieldsData, which builds one record field as views, styles its text through setTextStyle,
 * sizes it through convertPixeltoDP and makes each tap start an intent chosen by field type.
 */
package com.ixsato.AFC.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.MyApplication;
import com.ixsato.AFC.MyLifecycleHandler;
import com.ixsato.AFC.NotifDetailActivity;
import com.ixsato.AFC.R;

import org.json.JSONObject;

/**
 * Shared helpers of the screens: field display, text styles, fonts, keyboard, network and the
 * pending-notification redirect.
 */
public class Utils {

    /**
     * Set by PushNotificationService when a message came while the app ran behind; the next
     * resumed screen then calls redirectToNotifDetail.
     */
    public static boolean isNotif = false;
    /**
     * True while PopTrack's new-content popup is shown, so a second message opens no second one.
     */
    public static boolean isPopupOpen = false;

    /**
     * Used for resources, assets, system services and startActivity; every instance method depends
     * on it.
     */
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Whether an activity of the app is resumed.
     */
    public static boolean isAppForground(Context context) {
        // Reads true only while the resume count is above zero: when one screen pauses before the
        // next resumes, the count can briefly be 0 and this reads false.
        return MyLifecycleHandler.isApplicationInForeground();
    }

    /**
     * Clears isNotif and opens the detail of the notification PushNotificationService stored.
     */
    public static void redirectToNotifDetail(Activity activity) {
        // Cleared first, so the screen that resumes after the detail opens does not redirect
        // again.
        isNotif = false;
        Intent i = new Intent(activity, NotifDetailActivity.class);
        // Each extra is the value last saved under the same preference key, or an empty string
        // when none was saved.
        i.putExtra("parentMenuDtlsId", PrefHelper.getString("parentMenuDtlsId", ""));
        i.putExtra("recordid", PrefHelper.getString("recordid", ""));
        i.putExtra("notif_id", PrefHelper.getString("notif_id", ""));
        i.putExtra("menuId", PrefHelper.getString("menuId", ""));
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * A short fade of the pressed view.
     */
    public static void ButtonClickEffect(View v) {
        // Fades to 40% opacity over 100 ms; without setFillAfter, the view returns to full opacity
        // when the animation ends.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
        animation.setDuration(100);
        v.startAnimation(animation);
    }

    /**
     * Turns markup the CMS sent as entities ("&lt;b&gt;") back into tags for Html.fromHtml.
     */
    public static String unescape(String text) {
        // &amp; is replaced last, so the text is unescaped one level only: "&amp;lt;" becomes
        // "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Keeps the CMS text's line breaks, which Html.fromHtml would drop.
     */
    public static String replaceString(String text) {
        // "\r\n" is replaced before "\n", so a Windows line break gives one tag and leaves no
        // stray carriage return.
        return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * Applies "size,style,#colour": size in px, or a dimen resource id; style one of the
     * Constants.FONTSTYLE_* names. A part that can't be read leaves that property as it was.
     */
    public void setTextStyle(TextView view, String format) {
        // An empty format splits into one empty part, so the size parsing fails quietly and
        // nothing changes.
        String[] parts = format.split(Constants.FONTFORMAT_SEPARATOR);
        String size = parts[0].trim();
        try {
            // A whole number is first tried as a resource id. A plain number such as "16" is no
            // valid id, so getDimension throws and the fallback sets 16 px. "14.5" fails parseInt
            // and becomes 14.5 px. Sizes are raw pixels, so the user's font scale is not applied.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(Integer.parseInt(size)));
        } catch (Exception e) {
            try {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(size));
            } catch (NumberFormatException e1) {
            }
        }
        if (parts.length > 1) {
            String style = parts[1].trim();
            int typefaceStyle = -1;
            if (style.equalsIgnoreCase(Constants.FONTSTYLE_NORMAL)) {
                typefaceStyle = Typeface.NORMAL;
            } else if (style.equalsIgnoreCase(Constants.FONTSTYLE_BOLD)) {
                typefaceStyle = Typeface.BOLD;
            } else if (style.equalsIgnoreCase(Constants.FONTSTYLE_ITALIC)) {
                typefaceStyle = Typeface.ITALIC;
            } else if (style.equalsIgnoreCase(Constants.FONTSTYLE_BOLDITALIC)) {
                typefaceStyle = Typeface.BOLD_ITALIC;
            }
            if (typefaceStyle >= 0) {
                // Built from the current typeface, so its family, such as a font set earlier, is
                // kept and only the style changes.
                view.setTypeface(Typeface.create(view.getTypeface(), typefaceStyle));
            }
        }
        if (parts.length > 2) {
            try {
                // Color.parseColor takes forms such as "#RRGGBB" and "#AARRGGBB"; anything else
                // throws IllegalArgumentException and the colour stays as it was.
                view.setTextColor(Color.parseColor(parts[2].trim()));
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Adds one field of a record to the container: its title as label (labelPosition 0 none, 1
     * left of the value, any other above it) and its value shown and tapped by fieldType. A
     * non-empty text or fontFormat replaces the field's own value or format. An empty value adds
     * nothing.
     */
    public void setFieldsData(JSONObject field, LinearLayout into, String text, String fontFormat) {
        // A non-empty text from the caller wins; otherwise a missing "value" key reads as an empty
        // string.
        final String value = text != null && text.length() > 0 ? text : field.optString("value");
        // Blank values such as "   " also return before any view is made, so no label is shown for
        // them either.
        if (value.trim().length() == 0) {
            return;
        }
        String format = fontFormat != null && fontFormat.length() > 0 ? fontFormat : field.optString("fontFormat");
        if (format.length() == 0) {
            format = Constants.TEST_TEXT_STYLE;
        }
        String fieldType = field.optString("fieldType");
        // optInt gives 0 for a missing or unreadable key, so such fields get no label.
        int labelPosition = field.optInt("labelPosition");
        String title = field.optString("title");

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(labelPosition == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // 4 dp above and below; convertPixeltoDP turns dp into pixels.
        row.setPadding(0, convertPixeltoDP(4), 0, convertPixeltoDP(4));
        // A position other than 0 still shows no label when the title is blank.
        if (labelPosition != 0 && title.trim().length() > 0) {
            TextView label = new TextView(context);
            label.setText(title);
            label.setPadding(0, 0, convertPixeltoDP(8), 0);
            String labelFormat = field.optString("fontFormatLabel");
            setTextStyle(label, labelFormat.length() > 0 ? labelFormat : Constants.TEST_TEXT_STYLE);
            row.addView(label);
        }

        if (fieldType.equals(Constants.FILEDTYPE_IMAGE) || fieldType.equals(Constants.FILEDTYPE_MULTIIMAGE)) {
            // IMAGE uses the whole value as one URL. MULTIIMAGE splits it on
            // Constants.IMAGE_SEPARATOR into one picture per URL; empty pieces, as from a trailing
            // separator, are skipped below.
            String[] urls = fieldType.equals(Constants.FILEDTYPE_IMAGE) ? new String[] { value } : value.split(Constants.IMAGE_SEPARATOR);
            LinearLayout images = new LinearLayout(context);
            images.setOrientation(LinearLayout.VERTICAL);
            for (String url : urls) {
                if (url.trim().length() == 0) {
                    continue;
                }
                ImageViewProportion img = new ImageViewProportion(context);
                // The full width lets ImageViewProportion derive each picture's height from its
                // width once the image is loaded.
                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The loader fills the view later; until then the view has no drawable and
                // measures normally.
                MyApplication.imageLoader.displayImage(url.trim(), img);
                img.setOnClickListener(viewClick(Uri.parse(url.trim())));
                images.addView(img);
            }
            row.addView(images, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (fieldType.equals(Constants.FILEDTYPE_FILE)) {
            ImageView img = new ImageView(context);
            // A file shows only the fixed PDF icon in a 48 dp square; a tap opens the value itself
            // as a link.
            MyApplication.imageLoader.displayImage(Constants.FILE_LOGO_PDF, img);
            img.setOnClickListener(viewClick(Uri.parse(value.trim())));
            row.addView(img, new LinearLayout.LayoutParams(convertPixeltoDP(48), convertPixeltoDP(48)));
        } else {
            TextView txtValue = new TextView(context);
            setTextStyle(txtValue, format);
            row.addView(txtValue);
            if (fieldType.equals(Constants.FILEDTYPE_EMAIL)) {
                txtValue.setText(value);
                txtValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType(Constants.FIELDTYPE_EMAIL_DIALOG);
                        // EXTRA_EMAIL takes a String array; the address is sent trimmed, while the
                        // shown text is not.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { value.trim() });
                        context.startActivity(intent);
                    }
                });
            } else if (fieldType.equals(Constants.FILEDTYPE_TEL)) {
                txtValue.setText(value);
                txtValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value.trim())));
                    }
                });
            } else if (fieldType.equals(Constants.FILEDTYPE_TELSMS)) {
                txtValue.setText(value);
                txtValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A two-item chooser: index 0 is "Call", and any other index, here only 1,
                        // sends an SMS.
                        new AlertDialog.Builder(context).setTitle(value).setItems(new String[] { "Call", "SMS" }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value.trim())));
                                } else {
                                    Intent sms = new Intent(Intent.ACTION_VIEW);
                                    sms.setType(Constants.FIELDTYPE_SMS);
                                    // The SMS intent carries the number in the "address" extra
                                    // rather than in a URI.
                                    sms.putExtra("address", value.trim());
                                    context.startActivity(sms);
                                }
                            }
                        }).show();
                    }
                });
            } else if (fieldType.equals(Constants.FILEDTYPE_TEXTURL)) {
                txtValue.setText(value);
                txtValue.setOnClickListener(viewClick(Uri.parse(value.trim())));
            } else if (fieldType.equals(Constants.FILEDTYPE_MAP)) {
                txtValue.setText(value);
                // A geo: URI with q= asks the map app to search for the address text; Uri.encode
                // escapes the spaces and commas in it.
                txtValue.setOnClickListener(viewClick(Uri.parse("geo:0,0?q=" + Uri.encode(value.trim()))));
            } else {
                // Entities become tags before line breaks become <br/>, so
                // "&lt;b&gt;x&lt;/b&gt;\nc" shows a bold "x", then a line break, then "c".
                txtValue.setText(Html.fromHtml(replaceString(unescape(value))));
            }
        }
        into.addView(row);
    }

    /**
     * A tap that opens the uri with ACTION_VIEW.
     */
    private View.OnClickListener viewClick(final Uri uri) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        };
    }

    /**
     * The given number of dp in pixels.
     */
    public int convertPixeltoDP(int dp) {
        // Multiplies by the display density and truncates: 4 dp at density 2.0 gives 8 px, and 3
        // dp at 1.5 gives 4.5, cut to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Whether an active network is connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return info != null && info.isConnected();
    }

    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system may
        // ignore it.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A touch on the view or any of its children that is not a text field hides the keyboard.
     */
    public void setupOutSideTouchHideKeyboard(View view) {
        // Text fields get no listener, so touching one can still raise the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch to the view's own handling, so clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }
        // Recurses through every descendant present now; views added later get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupOutSideTouchHideKeyboard(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Each call loads the face again from the fonts folder of the assets.
     */
    public Typeface AlexandriaFLF_Bold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/AlexandriaFLF-Bold.ttf");
    }

    public Typeface AlexandriaFLF_Regular() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/AlexandriaFLF-Regular.ttf");
    }
}
