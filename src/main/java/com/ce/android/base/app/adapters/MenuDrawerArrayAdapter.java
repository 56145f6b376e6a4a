/*
 * Builds the rows of a navigation drawer list and renders each row according to its item type: a
 * profile header, plain menu items, section headers, or a sign-in/sign-out button. There are two
 * modes. When given only string titles, the adapter builds its own list in menuItemList: an
 * optional profile row first, then the titles, and always a final auth row. When a prebuilt item
 * list is passed, that list drives the count, the titles, the view types and the rendering
 * instead. In title-only mode, icons, guest greying and the unread inbox badge are chosen by
 * comparing each row's title with localized string resources, so titles must match those strings.
 * Clicks on the close button, the profile area and the auth button are forwarded as plain strings
 * to the IClickAction callback. updateProfileData and setInboxNewCount change state that the next
 * render picks up.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.interfaces.IClickAction;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Navigation Drawer.
 *
 */
public class MenuDrawerArrayAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, reading string and colour resources, and producing the strings
     * that row titles are compared against.
     */
    private final Context context;
    /**
     * Rows for title-only mode, filled in display order by the first constructor: the profile row
     * at index 0 if the brand enables it, then one row per title, then the auth row.
     */
    private final List<DrawerMenuItem> menuItemList = new ArrayList<>();
    /**
     * Set only by the second constructor; while non-null, every position-based method reads from
     * this list and ignores menuItemList.
     */
    private List<DrawerMenuItem> drawerMenuItems;
    /**
     * Application singleton captured once per adapter; brand settings, the cache, the auth session
     * and app configs are all read through it.
     */
    private final IncentivioAplication incentivioAplication =
        IncentivioAplication.getIncentivioAplicationInstance();
    /**
     * Read once at construction, so a brand setting that changes later does not affect an adapter
     * that already exists.
     */
    private final boolean isShowBadgeCount = incentivioAplication.getBrand().enableNewInboxCount();
    /**
     * Unread count that getView shows on the messages row; setting it changes nothing on screen
     * until that row is rendered again.
     */
    private int inboxNewCount = 0;

    // Click handler of navigation + profile item
    private final IClickAction iAction;
    /**
     * Holds the progress bar from the profile row that was rendered most recently; it stays null
     * until a profile row has been bound, and updateProfileData skips its spinner in that case.
     */
    private ProgressBar loadingCircle;
    /**
     * Catering label taken from the app config for the current language; it stays null unless
     * every link in the config chain exists and the looked-up text is non-empty. Several title
     * comparisons in getView use it.
     */
    private String cateringButtonText = null;

    // Constructor
    public MenuDrawerArrayAdapter(final Context context, final List<String> arrayList,
                                  final IClickAction iAction) {
        // Build order matters: the profile row must go in first so that it sits at position 0,
        // which is the row isEnabled may disable and the row updateProfileData overwrites.
        this.iAction = iAction;
        this.context = context;
        // Check brand if having profile item
        if (incentivioAplication.getBrand().isDrawerProfileEnabled()) {
            // The user may be missing from the cache; in that case both helpers return null, and
            // getView later hides the whole profile layout.
            final UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                    .get("user_details_cache");

            // Get user name
            final DrawerMenuItem drawerMenuItem = new DrawerMenuItem(getProfileName(user), 0);
            // Get user profile image
            drawerMenuItem.setProfileUrl(getProfileImageUrl(user));
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);

            menuItemList.add(drawerMenuItem);
        }

        // Add the other items
        for (int i = 0; i < arrayList.size(); i++) {
            // Titles get image id 0 because in this mode the icon is picked from the title in
            // setMenuImage, not from the item.
            final DrawerMenuItem drawerMenuItem = new DrawerMenuItem(arrayList.get(i), 0);
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
            menuItemList.add(drawerMenuItem);
        }

        // Add new item depending status of user
        addAuthStatusItem();

        // Every link of the config chain is checked for null before the lookup, so missing config,
        // labels or catering entries simply leave cateringButtonText null.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs() != null &&
                IncentivioAplication.getIncentivioAplicationInstance().
                        getAppConfigs().getOrderTypeLabels() != null &&
                        IncentivioAplication.getIncentivioAplicationInstance().
                                getAppConfigs().getOrderTypeLabels().getCatering() != null &&
                                !IncentivioAplication.getIncentivioAplicationInstance().
                                        getAppConfigs().getOrderTypeLabels().getCatering().isEmpty()) {
            // Looked up with the current language code; a null or empty result for that language
            // leaves the field null rather than storing an empty label.
            String buttonText = IncentivioAplication.getIncentivioAplicationInstance().
                    getAppConfigs().getOrderTypeLabels().getCatering().get(
                    IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
            if (buttonText != null && !buttonText.isEmpty()) {
                cateringButtonText = buttonText;
            }
        }
    }

    /**
     * Titles still go into menuItemList, but because drawerMenuItems is set below, counting,
     * titles, view types and rendering all come from drawerItems.
     */
    public MenuDrawerArrayAdapter(final Context context, final List<String> arrayList,
                                  final List<DrawerMenuItem> drawerItems, final IClickAction iAction) {
        this.context = context;
        this.iAction = iAction;
        // Add the other items
        for (int i = 0; i < arrayList.size(); i++) {
            final DrawerMenuItem drawerMenuItem = new DrawerMenuItem(arrayList.get(i), 0);
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
            menuItemList.add(drawerMenuItem);
        }

        // Add the header and item with icon
        this.drawerMenuItems = drawerItems;

        // Add profile at the top of the drawer
        // Check if brand having profile
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
            // Same cache lookup as in the first constructor; a null user produces a profile row
            // with a null name and a null URL.
            final UserDetailsResponse user = (UserDetailsResponse) incentivioAplication.
                    getSimpleCacheManager().get("user_details_cache");

            // Get user name
            final DrawerMenuItem drawerMenuItem = new DrawerMenuItem(getProfileName(user), 0);
            drawerMenuItem.setProfileUrl(getProfileImageUrl(user));
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);

            // Add at the beginning of drawer
            this.drawerMenuItems.add(0, drawerMenuItem);
        }

        // add the sign in / sign out on the bottom of drawer
        addAuthStatusItem();
    }

    /**
     * Method used to set the text of authentication button
     */

    private void addAuthStatusItem() {

        // If the user is not authenticated -> Sign In
        String authText = "" ;
        // With no authentication session, the row reads the sign-in text; otherwise it reads the
        // sign-out text. The label is fixed here, and getView may rewrite it later.
        if (incentivioAplication.getAuthenticationSession() == null) {
            authText = context.getString(R.string.navigation_drawer_item_sign_in_text);
        } else {
            authText =context.getString(R.string.navigation_drawer_item_sign_out_text);
        }

        // The auth row is appended to menuItemList in both constructors. Its title is the exact
        // string sent to iAction when its button is pressed.
        final DrawerMenuItem drawerMenuItem = new DrawerMenuItem(authText, 0);
                    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_AUTH);

        menuItemList.add(drawerMenuItem);
    }

    /**
     * Method used to get the menu item from given position.
     *
     * @param position position of menu item.
     * @return menu object attache to given position.
     */
    public DrawerMenuItem getMenuObject(final int position) {
        // Returns null in title-only mode, so callers must handle null. In prebuilt mode, an
        // out-of-range position throws from List.get.
        return drawerMenuItems != null ? drawerMenuItems.get(position) : null;
    }
    public int getCount() {
        // The count comes from whichever list is active, the same choice that getItem,
        // getItemViewType and getView make.
        if (drawerMenuItems != null)
            return drawerMenuItems.size();
        else return menuItemList.size();
    }

    public String getItem(final int position) {
        // A null title becomes "", so the many equalsIgnoreCase calls on getItem's result never
        // have to check for null.
        if (drawerMenuItems != null)
            return drawerMenuItems.get(position).getMenuTitle() != null ?
                    drawerMenuItems.get(position).getMenuTitle() : "";
        else
            return menuItemList.get(position).getMenuTitle() != null ?
                    menuItemList.get(position).getMenuTitle() : "";
    }

    public long getItemId(final int position) {
        // The position is used as the id, so ids are not stable if items are inserted or replaced.
        return position;
    }

    /**
     * Declares one view type per enum constant, so ListView only recycles a convertView into rows
     * of the same type; the ordinal returned below is always smaller than this count.
     */
    @Override
    public int getViewTypeCount() {
        return DrawerMenuItem.DrawerMenuItemType.values().length;
    }

    @Override
    public int getItemViewType(final int position) {
        // Chooses the active list in the same way getCount does, so the type reported here matches
        // the layout that getView inflates.
        final DrawerMenuItem item = drawerMenuItems != null ?
                drawerMenuItems.get(position) : menuItemList.get(position);
        return item.getItemType().ordinal();
    }

    /**
     * Method used to disable / enable item at given position.
     *
     * @param position index of item.
     * @return should disable / enable the item.
     */
    @Override
    public boolean isEnabled(final int position) {
        boolean isEnabled;
        // Brand flag read on every call, so a brand change applies without rebuilding the adapter.
        boolean isProfileItemClickable = incentivioAplication.getBrand().isDrawerProfileClickable();
        if (isProfileItemClickable) {
            // BaseAdapter's default returns true, so when profile clicks are allowed, every row is
            // enabled.
            isEnabled = super.isEnabled(position);
        } else {
            // Position 0 is disabled by index alone, without checking the row type, on the
            // assumption that the profile row sits first.
            if (position == 0) {
                isEnabled = false;
            } else {
                isEnabled = super.isEnabled(position);
            }
        }
        return isEnabled;
    }
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Starts as the recycled view; each case inflates a new layout only when convertView is
        // null. Type separation ensures the recycled view has the right layout.
        View view = convertView;
        // Title-only mode: rows come from menuItemList, and icons and greying are derived from the
        // titles.
        if (drawerMenuItems == null) {
            // Get the current item
            final DrawerMenuItem item = menuItemList.get(position);
            // Check type of item
            switch (item.getItemType()) {
                case TYPE_ITEM:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_item, null);
                    } else {
                        view = convertView;
                    }

                    // Set values for icon & text
                    final ImageView imageView = (ImageView) view.findViewById(R.id.menuImage);
                    final TextView textView = (TextView) view.findViewById(R.id.menuCaption);
                    TextView badgeCount = (TextView)view.findViewById(R.id.tv_drawer_badge_count);
                    // Hide the badge first, so a recycled view cannot keep the previous row's
                    // badge; setMenuImage shows it again only on the messages row with a positive
                    // count.
                    if (isShowBadgeCount) {
                        badgeCount.setVisibility(View.INVISIBLE);
                    }
                    CommonUtils.setTextViewStyle(context, textView,
                            TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);

                    // The normal icon is set first, so that setDisabledIcons can replace it below
                    // when the row is greyed out for a guest.
                    setMenuImage(position, imageView, badgeCount);

                    String textString = getItem(position);

                    // In the home-screen-first login flow, a signed-out user sees every row greyed
                    // out except the allowed ones. For example, a row titled with the settings
                    // text gets the disabled colour and icon, while a row titled with the
                    // locations text renders normally. equalsIgnoreCase returns false for a null
                    // argument, so when cateringButtonText is null, the last check never allows a
                    // row.
                    if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                        if (incentivioAplication.getAuthenticationSession() == null
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_home_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))
                                && !isHavingCateringMenu(textString)
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_easy_ordering))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_reservations_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_private_event_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_pdf_menu_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_menu_browsing_text))
                                && !textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_menu_text))
                                && !textString.equalsIgnoreCase(cateringButtonText)) {
                            // The text is set here because the break below skips the final setText
                            // after the if-chain.
                            textView.setText(CommonUtils.getFormattedText(textString));
                            textView.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled));
                            // Replaces the icon from setMenuImage with the disabled variant and
                            // the grey tint.
                            setDisabledIcons(position, imageView, badgeCount);
                            // A title row that carries sign-in or sign-out text stays usable for a
                            // guest. It is relabelled with the sign-in text, stored back in
                            // menuItemList so later getItem calls return the new label, and given
                            // the normal colour and the sign-in icon.
                            if (textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text))
                                    || textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
                                final DrawerMenuItem authItem = menuItemList.get(position);
                                authItem.setMenuTitle(context.getString(R.string.navigation_drawer_item_sign_in_text));
                                menuItemList.set(position, authItem);
                                textView.setText(CommonUtils.getFormattedText(getItem(position)));
                                textView.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color));
                                imageView.setImageDrawable(context.getResources()
                                        .getDrawable(R.drawable.img_sign_in));
                                imageView.setColorFilter(
                                        ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color),
                                        PorterDuff.Mode.SRC_ATOP);
                            }
                            // Leaves the switch here, so the setText at the end of this case does
                            // not overwrite the greyed text.
                            break;

                        } else {
                            // Allowed or signed-in rows: a sign-in title is flipped to sign-out
                            // and its icon refreshed before the text is set below.
                            textString = checkAuthString(position, textString, imageView, badgeCount);

                        }

                    } else {
                        // Other login flows never grey rows out; they only go through the same
                        // sign-in to sign-out relabelling.
                        textString = checkAuthString(position, textString, imageView, badgeCount);
                    }

                    // The possibly updated title from checkAuthString is what gets displayed.
                    textView.setText(CommonUtils.getFormattedText(textString));

                    break;
                case TYPE_PROFILE:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_profile_item, null);
                    } else {
                        view = convertView;
                    }
                    // set view for close button
                    ImageButton drawerCloseButton = (ImageButton) view.findViewById(R.id.drawer_close_button);
                    // The close button sends the literal string "close" to iAction; the receiver
                    // tells actions apart by these strings.
                    drawerCloseButton.setOnClickListener(v -> iAction.onClickAction("close"));

                    // if drawer is small view of profile
                    LinearLayout profileLayout = view.findViewById(R.id.layout_profile);
                    // Null checks let profile layouts that lack some of these views still bind
                    // without throwing.
                    if (profileLayout != null) {
                        profileLayout.setOnClickListener(v -> iAction.onClickAction("profile"));
                        // Both values are null only when no user was cached at construction or at
                        // the last update, and then the profile area is removed from the layout.
                        if (item.getMenuTitle() == null && item.getProfileUrl() == null) {
                            profileLayout.setVisibility(View.GONE);
                        } else {
                            profileLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // View for loading circle
                    loadingCircle =(ProgressBar) view.findViewById(R.id.progressBar);

                    final TextView profileName = view.findViewById(R.id.profile_name);
                    // View for profile name
                    if (profileName != null) {
                        setUpProfileName(profileName, item.getMenuTitle());
                    }
                    // View for profile image
                    final ImageView profile_image = view.findViewById(R.id.profile_image);
                    if (profile_image != null) {
                        setUpProfilePicture(profile_image, item.getProfileUrl());
                    }
                    break;
                // The button label is the stored title and is passed to iAction unchanged, so the
                // receiver decides between signing in and signing out by comparing this string.
                case TYPE_AUTH:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_item_button, null);
                    } else {
                        view = convertView;
                    }

                    // Get text from string
                    final String buttonText = item.getMenuTitle();

                    // Get button from layout where text will be displayed.
                    final Button authButton = (Button) view.findViewById(R.id.btn_auth);

                    // Set style for the button
                    CommonUtils.setTextViewStyle(context, authButton,
                            TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_AUTH_BUTTON);

                    // Set the text on the button.
                    authButton.setText(CommonUtils.getFormattedText(buttonText));

                    // When button is pressed send a message through interface.
                    authButton.setOnClickListener(v -> iAction.onClickAction(buttonText));
                    break;
                default:
                    break;
            }
        } else {
            // Prebuilt mode: icons come from each item's own resource id, and there is no guest
            // greying, badge or title-based icon choice.
            final DrawerMenuItem item = drawerMenuItems.get(position);

            switch (item.getItemType()) {
                case TYPE_ITEM:
                    if (convertView == null) {
                        view = View.inflate(context, R.layout.drawer_menu_item, null);
                    } else {
                        view = convertView;
                    }

                    final ImageView imageView = (ImageView) view
                            .findViewById(R.id.menuImage);
                    final TextView textView = (TextView) view
                            .findViewById(R.id.menuCaption);
                    CommonUtils.setTextViewStyle(context, textView,
                            TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);
                    textView.setText(CommonUtils.getFormattedText(getItem(position)));
                    // Every TYPE_ITEM entry in the supplied list needs a real drawable id here,
                    // because the id is passed straight to getDrawable.
                    imageView.setImageDrawable(context.getResources().getDrawable(item.getImageResourceID()));

                    break;
                case TYPE_PROFILE:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_profile_item, null);
                    } else {
                        view = convertView;
                    }
                    // set view for close button
                    Button drawerCloseButton = (Button) view.findViewById(R.id.drawer_close_button);
                    drawerCloseButton.setOnClickListener(v -> iAction.onClickAction("close"));

                    // if drawer is small view of profile
                    LinearLayout profileLayout = view.findViewById(R.id.layout_profile);
                    if (profileLayout != null) {
                        profileLayout.setOnClickListener(v -> iAction.onClickAction("profile"));
                        if (item.getMenuTitle() == null && item.getProfileUrl() == null) {
                            profileLayout.setVisibility(View.GONE);
                        } else {
                            profileLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // View for loading circle
                    loadingCircle =(ProgressBar) view.findViewById(R.id.progressBar);

                    final TextView profileName = view.findViewById(R.id.profile_name);
                    // View for profile name
                    if (profileName != null) {
                        setUpProfileName(profileName, item.getMenuTitle());
                    }
                    // View for profile image
                    final ImageView profile_image = view.findViewById(R.id.profile_image);
                    if (profile_image != null) {
                        setUpProfilePicture(profile_image, item.getProfileUrl());
                    }
                    break;
                case TYPE_AUTH:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_item_button, null);
                    } else {
                        view = convertView;
                    }

                    // Get text from string
                    final String buttonText = item.getMenuTitle();

                    // Get button from layout where text will be displayed.
                    final Button authButton = (Button) view.findViewById(R.id.btn_auth);

                    // Set style for the button
                    CommonUtils.setTextViewStyle(context, authButton,
                            TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_AUTH_BUTTON);

                    // Set the text on the button.
                    authButton.setText(CommonUtils.getFormattedText(buttonText));

                    // When button is pressed send a message through interface.
                    authButton.setOnClickListener(v -> iAction.onClickAction(buttonText));
                    break;
                // Header rows are only reachable in prebuilt mode, because the title-only list
                // never contains TYPE_HEADER items.
                case TYPE_HEADER:
                    if (convertView == null) {
                        // Create inflate the proper layout
                        view = View.inflate(context, R.layout.drawer_menu_header_item, null);
                    } else {
                        view = convertView;
                    }

                    // Get the text view for caption
                    final TextView captionView = (TextView) view
                            .findViewById(R.id.menu_header_caption);
                    CommonUtils.setTextViewStyle(context, captionView,
                            TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);

                    // Set the text in the header
                    captionView.setText(CommonUtils.getFormattedText(getItem(position)));
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Method used to set the name of the logged user in Profile View as welcome message
     * @param profileName text view used in displaying name
     * @param profileMessage name and welcome text
     */
    private void setUpProfileName(TextView profileName, String profileMessage) {
        // A null message leaves the text view untouched, so a recycled view keeps whatever text it
        // had.
        if (profileMessage != null) {
            CommonUtils.setTextViewStyle(context, profileName,
                    TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);

            // Casing rules apply in order: the brand's uppercase flag wins, then the lowercase
            // setting, and otherwise camel case. For example, "HI, Sam!" becomes "HI, SAM!" under
            // the first rule and "hi, sam!" under the second.
            if (incentivioAplication.getBrand().isDrawerProfileNameUpperCase()) {
                profileName.setText(CommonUtils.getFormattedText(profileMessage.toUpperCase()));
            } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                profileName.setText(CommonUtils.getFormattedText(profileMessage.toLowerCase()));
            } else {
                profileName.setText(CommonUtils.convertToCamelCase(profileMessage));
            }
        }
    }
    /**
     * Method used to set the logged user's photo in Profile View
     * @param profileImage image view used in displaying the person's photo
     * @param url image url from cache
     */
    private void setUpProfilePicture(ImageView profileImage, String url) {
        // Three cases follow the values from getProfileImageUrl: null (no cached user) hides the
        // image, empty (user without a picture) shows the view with whatever drawable it already
        // holds, and anything else is loaded remotely.
        if (url == null) {
            profileImage.setVisibility(View.GONE);
        } else if (url.isEmpty()) {
            profileImage.setVisibility(View.VISIBLE);
            // Default profile picture
        } else {
            profileImage.setVisibility(View.VISIBLE);
            if (!CommonUtils.isStringEmpty(url)) {
                // ImageLoader loads asynchronously and sets the bitmap on the view when it
                // arrives; the listener only calls the default completion behaviour.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(url), profileImage,
                    new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View imageView,
                                                  final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, imageView, loadedImage);
                    }
                });
            }
        }
    }

    /**
     * Method used to update the loged user's data in Profile View
     * Name of the user
     * Profile image of the user
     */
    public void updateProfileData(boolean spinningCircle) {
        // Re-reads the cached user, so a profile edit shows up after this call and a re-render.
        final UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().
                get("user_details_cache");
        // With no cached user, the existing profile row is left unchanged.
        if (user != null) {
            final DrawerMenuItem profileItem = new DrawerMenuItem(getProfileName(user), 0);
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
            profileItem.setProfileUrl(getProfileImageUrl(user));
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);

            // Row 0 is overwritten whatever its type, so callers should only use this when the
            // brand has the profile row enabled. Nothing here triggers a redraw; the new data
            // appears on the next getView.
            if (drawerMenuItems != null)
                drawerMenuItems.set(0, profileItem);
            else menuItemList.set(0, profileItem);

            // Show a loading indicator for a short time
            if (spinningCircle && loadingCircle != null) {
                // The spinner stays visible for 2000 ms. Because the tick interval equals the
                // total time, onTick does nothing useful and onFinish hides the spinner.
                loadingCircle.setVisibility(View.VISIBLE);
                new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) { }
                    // Once the timer has finished
                    public void onFinish() {
                        loadingCircle.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
    }

    /**
     * Get profile name from request
     * @param user is request from profile
     * @return full name as HI, name
     */
    private String getProfileName(final UserDetailsResponse user) {
        // A first name gives "HI, <name>!", a blank or missing first name gives "HI", and a null
        // user gives null, which lets getView hide the profile layout.
        String name = null;
        if (user != null) {
            if (!CommonUtils.isStringEmpty(user.getFirstName())) {
                name = "HI, " + user.getFirstName() + "!";
            } else {
                name = "HI";
            }
        }
        return name;
    }

    /**
     * Get profile image URL from request
     * @param user is request from profile
     * @return image URL
     */
    private String getProfileImageUrl(final UserDetailsResponse user) {
        // Returns null for no user, "" for a user without an image, or the URL itself;
        // setUpProfilePicture treats each of these three differently.
        String url = null;
        if (user != null) {
            if (!CommonUtils.isStringEmpty(user.getUserProfileImageUrl())) {
                url = user.getUserProfileImageUrl();
            } else {
                url = "";
            }
        }
        return url;
    }

    /**
     * Method used to set disabled icon for items on drawer.
     *
     * @param position position of item.
     * @param imageView imageView to set the icon.
     */
    private void setDisabledIcons(final int position,final ImageView imageView,TextView badgeCount) {
        // The first matching title decides the disabled icon; some branches ignore case and others
        // use exact equals. A title with no match keeps the icon already set by setMenuImage.
        if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_messages_disabled));
        } else if (getItem(position)
                .equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_loyalty));
        } else if (getItem(position)
                .equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.loyalty_card));
        } else if (getItem(position)
                .equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_checkin_disabled));
        } else if (getItem(position)
                .equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_settings_disabled));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_orders_disabled));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_catering)) ||
                getItem(position).equals(cateringButtonText)) {
            // Matches either the built-in catering string or the config label from
            // cateringButtonText, in both cases by exact equals.
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_catering));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_easy_ordering))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_easy_ordering));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_videochapters_disabled));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_booklet_disabled));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_member_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_member_card_disabled));
        }
        // The grey tint is applied in every case, including titles that matched no branch, so the
        // row always looks disabled.
        imageView.setColorFilter(
                ContextCompat.getColor(context, R.color.menu_drawer_image_tint_disabled_color),
                PorterDuff.Mode.SRC_ATOP);
    }

     /**
     * Method used to set the proper icon in navigation drawer - used only drawer with icons.
     *
     * @param position index of the item on list.
     * @param imageView where the image will be displayed.
     */
    public void setMenuImage(final int position, final ImageView imageView,TextView badgeCount) {
        // Branches are tried in order and the first title match wins. Home, messages, loyalty and
        // several other titles are compared ignoring case, while the later ones use exact equals.
        if (getItem(position).equalsIgnoreCase(
                context.getString(R.string.navigation_drawer_item_home_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_home));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_messages));
           // Show the inbox count only for brands that enable it
           if (isShowBadgeCount) {
               // Only the messages row refreshes the badge. On every other row it stays hidden
               // from the reset in getView, or remains in whatever state the layout or recycled
               // view left it when badges are disabled for the brand.
               refreshBadgeCount(badgeCount);
           }
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_loyalty));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.loyalty_card));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_scan_products_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_scan));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
            imageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.img_checkin));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_catering)) ||
                getItem(position).equals(cateringButtonText)) {
            // Catering rows match either the resource string or the label configured for the
            // current language.
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_catering));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_easy_ordering))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_easy_ordering));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_locations));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_menu_browsing_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_menu_browsing));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_settings));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_feedback_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_feedback));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_ourbeers));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_signout));
        } else if (getItem(position).
                equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_blog));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_orders));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_menu_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_ordering));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_videochapters));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_booklet));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_member_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_member_card));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_pdf_menu_text))) {
            // The PDF menu row reuses the catering drawable.
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_catering));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_reservations_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_reservations));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_private_event_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_private_events));
        } else if (getItem(position).
                equals(context.getString(R.string.navigation_drawer_item_gift_card_text))) {
            imageView.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.img_giftcard));
        } else {
            // Fallback for titles not listed above. When the gift card is active and the brand
            // places its button on the side, the localized gift card title is compared with the
            // row title; otherwise the blog icon is used.
            AppConfigResponse appConfigResponse =
                    IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if (appConfigResponse != null && appConfigResponse.getGiftCard() != null &&
                    appConfigResponse.getGiftCard().isIsActive() &&
                    IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardButtonType()
                            .equals(IBrandProperties.GiftCardButtonType.SIDE)) {
                // Picks the index of the gift card title list that corresponds to the current
                // language, bounded by the list size passed in.
                int pos = CommonUtils.getIndexForLocalization(appConfigResponse.getLanguagesSupported(),
                        appConfigResponse.getGiftCard().getGiftCardTitle().size());
                String giftCardTitle = appConfigResponse.getGiftCard().getGiftCardTitle().get(pos);
                // A title that does not match leaves the image view's current drawable in place.
                if (getItem(position).equalsIgnoreCase(giftCardTitle)) {
                    imageView.setImageDrawable(context.getResources().
                            getDrawable(R.drawable.img_giftcard));
                }
            } else {
                imageView.setImageDrawable(context.getResources().
                        getDrawable(R.drawable.img_blog));
            }
        }
        // Every icon gets the normal tint, which overrides any grey tint a recycled view may still
        // carry.
        imageView.setColorFilter(
                ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color),
                PorterDuff.Mode.SRC_ATOP);
    }

      /**
     * Method used to get inbox new message count.
     *
     * @return set the count.
     */
    public int getInboxNewCount() {
        // Returns the value last stored by setInboxNewCount, 0 if it was never set.
        return inboxNewCount;
    }

    /**
     * Method used to set inbox new message count.
     *
     * @param count update the count.
     */
    public void setInboxNewCount(final int count) {
        // Only stores the count; the badge changes the next time the messages row is rendered.
        this.inboxNewCount = count;
    }

    /**
     * Method used to check the availablity of new message
     *
     * @param badgeCountView update the view in inbox tab.
     */
    private void refreshBadgeCount(TextView badgeCountView) {
        // For example, 7 becomes "7" with length 1 and uses badge_circle, while 12 becomes "12"
        // with length 2 and uses badge_circle_updated_new. Zero or negative counts hide the badge.
        String unreadCount = String.valueOf(inboxNewCount);
        if (inboxNewCount > 0) {
            badgeCountView.setText(CommonUtils.getFormattedText(unreadCount));
            if (unreadCount.length() ==1){
                badgeCountView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle));
            } else {
                badgeCountView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle_updated_new));
            }
            badgeCountView.setVisibility(View.VISIBLE);
        } else {
            badgeCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method used to check the availability of Catering Menu
     */

    public boolean isHavingCateringMenu(String menuString) {
        boolean isCateringOptionAvailable = false;

        // Both sides are lowercased, so any title containing the catering resource text, in any
        // case, counts as a catering row.
        String cateringMenuString = context.getString(R.string.navigation_drawer_item_catering).toLowerCase();
        if (menuString.toLowerCase().contains(cateringMenuString)) {
            isCateringOptionAvailable = true;
        }

        return isCateringOptionAvailable;
    }

    /**
     * Method used to set the authentication string
     */
    private String checkAuthString(int position, String textString,
                                   ImageView imageView, TextView badgeCount ) {
        // Only the sign-in to sign-out direction is handled. The change is written into
        // menuItemList, so getItem returns the new title, and setMenuImage then picks the sign-out
        // icon for this row.
        if (textString.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
            final DrawerMenuItem authItem = menuItemList.get(position);
            authItem.setMenuTitle(context.getString(R.string.navigation_drawer_item_sign_out_text));
            menuItemList.set(position, authItem);
            textString = getItem(position);

            // Update the image on sign out button
            setMenuImage(position, imageView, badgeCount);
        }
        // Returns the unchanged input for every title other than the sign-in text.
        return textString;
    }

}
