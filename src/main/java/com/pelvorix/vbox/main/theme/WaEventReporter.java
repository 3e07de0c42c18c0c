package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvorix.vbox.assistant.DelegatingOnClickListener;
import com.pelvorix.vbox.assistant.DelegatingOnItemClickListener;
import com.pelvorix.vbox.helper.utils.FieldAccessor;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.main.supershow.ReportEvents;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reports screen events and wraps existing click listeners so that clicks are reported as well.
 */
public class WaEventReporter {

    private static String TAG = "s";

    private static void reportEvent(Activity activity) {

        JSONObject event = ReportEvents.createEvent(ReportEvents.CHAT_SETTINGS);
        reportEvent(event);

    }

    /**
     * Reports the contact list screen, then wraps the header and item click listeners of the
     * ListView that must be the first child of "contact_list"; any other layout skips the
     * wrapping.
     */
    private static void hookContactList(Activity activity) {

        reportEvent(ReportEvents.createEvent(ReportEvents.CONTACT_LIST));

        ViewGroup listView = (ViewGroup) findViewByName(activity, "contact_list");

        ListView lview = null;
        if (listView != null && listView.getChildCount() > 0 && listView.getChildAt(0) instanceof ListView) {
            lview = (ListView) listView.getChildAt(0);
        }

        if (lview != null) {

            ArrayList headerViews = null;
            ArrayList footerViews = null;

            // Header and footer lists are private ListView fields read by reflection; if a read
            // fails the list stays null and that part is skipped.
            try {
                headerViews = (ArrayList) FieldAccessor.on(lview).get("mHeaderViewInfos");
            } catch (Exception e) {
                // pass
            }

            try {
                footerViews = (ArrayList) FieldAccessor.on(lview).get("mFooterViewInfos");
            } catch (Exception e) {
                // pass
            }


            if (headerViews != null) {
                for (int i = 0; i < headerViews.size(); i++) {
                    ListView.FixedViewInfo hi = (ListView.FixedViewInfo) headerViews.get(i);

                    if (hi.view instanceof ViewGroup) {
                        View wall = ((ViewGroup) hi.view).getChildAt(0);
                        View.OnClickListener clickListener = ViewUtils.getClickListener(wall);
                        // Only views that already have a listener are wrapped, and an existing
                        // DelegatingOnClickListener is left alone, so calling this again never
                        // wraps twice.
                        if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {

                            final int index = i;
                            wall.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                                @Override
                                public void onDelegatedClick(View view) {
                                    // Only the first two headers report an event; headers from
                                    // index 2 on are wrapped but report nothing.
                                    if (index == 0) {
                                        reportEvent(ReportEvents.createEvent(ReportEvents.CONTACT_LIST, ReportEvents.CONTACT_HEADER_FIRST));
                                    } else if (index == 1) {
                                        reportEvent(ReportEvents.createEvent(ReportEvents.CONTACT_LIST, ReportEvents.CONTACT_HEADER_SECOND));
                                    }
                                }
                            });

                        }
                    }

                }

            }

            // Item clicks report only when the clicked view is the first footer's view. With no
            // readable or non-empty footer list nothing is reported.
            AdapterView.OnItemClickListener mListener = lview.getOnItemClickListener();
            if (mListener != null && !(mListener instanceof DelegatingOnItemClickListener)) {

                final ArrayList mFooterViews = footerViews;
                lview.setOnItemClickListener(new DelegatingOnItemClickListener(mListener) {
                    @Override
                    public void onDelegatedItemClick(View view, int position) {
                        if (mFooterViews == null || mFooterViews.size() <= 0) {
                            return;
                        }

                        ListView.FixedViewInfo fi = (ListView.FixedViewInfo) mFooterViews.get(0);
                        if (view == fi.view) {
                            reportEvent(ReportEvents.createEvent(ReportEvents.CONTACT_LIST, ReportEvents.CONTACT_FOOTER));
                        }
                    }
                });
            }
        }

    }

    private static void hookInputButtons(Activity activity) {

        reportEvent(ReportEvents.createEvent(ReportEvents.INPUT_BUTTONS));

        // emoji button

        View emojiBtn = findViewByName(activity, "emoji_picker_btn");
        if (emojiBtn != null) {


            View.OnClickListener clickListener = ViewUtils.getClickListener(emojiBtn);
            if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {
                emojiBtn.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                    @Override
                    public void onDelegatedClick(View view) {

                        reportEvent(ReportEvents.createEvent(ReportEvents.INPUT_BUTTONS, ReportEvents.EMOJI));
                    }
                });
            }

        }

        View attachBtn = findViewByName(activity, "input_attach_button");
        if (attachBtn != null) {


            View.OnClickListener clickListener = ViewUtils.getClickListener(attachBtn);
            if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {
                attachBtn.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                    @Override
                    public void onDelegatedClick(View view) {

                        reportEvent(ReportEvents.createEvent(ReportEvents.INPUT_BUTTONS, ReportEvents.ATTACH));
                    }
                });
            }

        }

        View cameraBtn = findViewByName(activity, "camera_btn");
        if (cameraBtn != null) {


            View.OnClickListener clickListener = ViewUtils.getClickListener(cameraBtn);
            if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {
                cameraBtn.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                    @Override
                    public void onDelegatedClick(View view) {

                        reportEvent(ReportEvents.createEvent(ReportEvents.INPUT_BUTTONS, ReportEvents.CAMERA));
                    }
                });
            }

        }

    }


    /**
     * Returns the pager's current page via a reflective getCurrentItem call, or -1 when the pager
     * is missing or the call fails.
     */
    private static int currentPagerItem(Activity activity) {

        int curIndex = -1;

        View page = findViewByName(activity, "pager");

        try {
            if (page != null) {
                curIndex = (int) FieldAccessor.on(page).call("getCurrentItem").get();
            }
        } catch (Exception e) {
            // pass
        }
        return curIndex;
    }


    private static void hookFabButtons(Activity activity) {


        reportEvent(ReportEvents.createEvent(ReportEvents.FAB));

        // Reports the page index as its own event, so -1 is sent when the pager cannot be read.
        reportEvent(ReportEvents.createEvent(currentPagerItem(activity)));


        // fab

        View fabBtn = findViewByName(activity, "fab");
        if (fabBtn != null) {

            View.OnClickListener clickListener = ViewUtils.getClickListener(fabBtn);
            if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {

                fabBtn.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                    @Override
                    public void onDelegatedClick(View view) {

                        // Read at click time, not when the listener is installed, so the key
                        // follows the page showing at that moment.
                        int curIndex = currentPagerItem(activity);
                        String key = null;
                        // Page 1 maps to chats, 2 to status, 3 to calls. Index 0 or -1 reports
                        // nothing.
                        if (curIndex == 1) {
                            key = ReportEvents.FAB_CHATS;
                        } else if (curIndex == 2) {
                            key = ReportEvents.FAB_STATUS;
                        } else if (curIndex == 3) {
                            key = ReportEvents.FAB_CALLS;
                        }
                        if (key != null) {
                            reportEvent(ReportEvents.createEvent(ReportEvents.FAB, key));
                        }

                    }
                });

            }

        }

        // fab aux

        View fabAuxBtn = findViewByName(activity, "fab_aux");
        if (fabAuxBtn != null) {

            View.OnClickListener clickListener = ViewUtils.getClickListener(fabAuxBtn);
            if (clickListener != null && !(clickListener instanceof DelegatingOnClickListener)) {
                fabAuxBtn.setOnClickListener(new DelegatingOnClickListener(clickListener) {
                    @Override
                    public void onDelegatedClick(View view) {

                        reportEvent(ReportEvents.createEvent(ReportEvents.FAB, ReportEvents.FAB_AUX));
                    }
                });
            }


        }
    }


    /**
     * Reports the pending one-time event for the conversation or contact picker screen.
     */
    public static void onActivityVisible(Activity activity) {

        // Matched by simple class name only, so any class with that name matches whatever its
        // package.
        String aName = activity.getClass().getSimpleName();

        if ("Conversation".equals(aName)) {

            // Each flag makes the screen report once; clearing it stops repeats until it is set
            // again.
            if (WhatsAppHook.flagTwo) {
                WhatsAppHook.flagTwo = false;

                reportByKey(ReportEvents.INPUT_BUTTONS);
            }
        } else if ("ContactPicker".equals(aName)) {


            if (WhatsAppHook.flagOne) {
                reportByKey(ReportEvents.CONTACT_LIST);
                WhatsAppHook.flagOne = false;
            }

        }

    }


    private static void reportStatusEvent(Activity activity) {
        JSONObject event = ReportEvents.createEvent(ReportEvents.STATUS);
        reportEvent(event);
    }

    private static void reportMenuEvent(Activity activity) {
        JSONObject event = ReportEvents.createEvent(ReportEvents.MENU);
        reportEvent(event);
    }

    private static void reportTabEvent(Activity activity) {
        JSONObject event = ReportEvents.createEvent(ReportEvents.TAB);
        reportEvent(event);
    }

    private static void reportCallEvent(Activity activity) {
        JSONObject event = ReportEvents.createEvent(ReportEvents.CALL);
        reportEvent(event);
    }


    /**
     * Every event goes out through ReportService under ReportEvents.TAG.
     */
    private static void reportEvent(JSONObject event) {
        ReportService.reportEvent(ReportEvents.TAG, event);
    }

    private static void reportByKey(String key) {
        reportEvent(ReportEvents.createEventByKey(key));
    }

    /**
     * Resolves the id by name at runtime and returns null when this activity's layout has no view
     * with it.
     */
    private static View findViewByName(Activity activity, String name) {

        return activity.findViewById(ActivityTheme.resolveId(activity, name));
    }
}
