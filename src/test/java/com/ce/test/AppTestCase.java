package com.ce.test;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.StubBackend;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it (the setting
 * {@code backend.url}) before Robolectric creates the manifest's Application for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StubBackend.start(0);
        System.setProperty("backend.url", backend.url());
        AndroidKeyStoreStandIn.install();
    }

    /** The manifest's content provider, which Android creates at the start and Robolectric does not. */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
    }

    /**
     * Each test is a new start of the app, as in a new process: the process-wide singletons (the
     * LocalBroadcastManager with this test's receivers, the app's service connections, the SDK
     * session, the order in progress, the location helper, the menu cache's database helper) are dropped.
     */
    @After
    public void endLikeTheProcess() throws ReflectiveOperationException {
        clear(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        clear(com.ce.android.base.app.util.ServiceConnectionsHolder.class, "instance");
        clear(com.ce.sdk.configs.SDKContext.class, "contextInstance");
        clear(com.ce.android.base.app.util.OrderManager.class, "orderManagerInstance");
        clear(com.ce.android.base.app.util.LocationUtil.class, "locationUtilInstance");
        clear(com.ce.sdk.database.DatabaseHelper.class, "dbHelper");
    }

    private static void clear(Class<?> type, String staticField) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** What the app keeps in its preferences file, where the saved sign-in lies. */
    public static String savedPreferences() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", 0).getAll().toString();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Launches an activity as Android does (create, start, resume) and lets the app settle. */
    protected static <T extends Activity> T launch(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ServiceHarness.idle();
        return activity;
    }

    /**
     * Follows the activity the given one started last, as Android would launch it (an intent
     * that names only an action resolves through the manifest; permission prompts are passed).
     */
    public static Activity next(Activity from) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("nothing resolves " + intent);
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ServiceHarness.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view showing exactly this text. */
    public static TextView textView(Activity activity, String text) {
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
    }

    /**
     * Clicks the first visible view showing exactly this text, or the nearest clickable view
     * around it (a list row, a tab), as a finger would; then lets the app settle.
     */
    public static void click(Activity activity, String text) {
        View view = reachable(textView(activity, text));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        reachable(view).performClick();
        ServiceHarness.idle();
    }

    /**
     * The view, if a finger can reach it: shown with room (width and height) once the pending
     * frames have run; a view with no room fails the test, as a finger can't press it.
     */
    public static <V extends View> V reachable(V view) {
        for (int frame = 0; frame < 5 && (view.getWidth() == 0 || view.getHeight() == 0); frame++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("no room for " + describe(view) + " (" + view.getWidth() + "x" + view.getHeight()
                    + (view.isShown() ? "" : ", not shown") + ")");
        }
        return view;
    }

    private static String describe(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        return id + view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }

    /** The texts the latest dialog (an alert, a bottom sheet) shows, one per line. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog");
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Clicks the view showing exactly this text in the latest dialog, as click does on a screen. */
    public static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = reachable(view);
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                reachable(target).performClick();
                ServiceHarness.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog:\n" + dialogText());
    }

    /** Picks a date (month from 0) in the date picker that the view with this id opens, then lets the app settle. */
    public static void pickDate(Activity activity, int id, int year, int month, int day) {
        reachable(activity.findViewById(id)).performClick();
        ServiceHarness.idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        reachable(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
        ServiceHarness.idle();
    }

    /** Types into the view with this id, then lets the app settle. */
    public static void type(Activity activity, int id, String text) {
        reachable((TextView) activity.findViewById(id)).setText(text);
        ServiceHarness.idle();
    }

    /** From the start page through the sign-in screen; returns the screen the app opens after it. */
    public static Activity signIn(String email, String password) {
        Activity starter = launch(com.ce.android.base.app.activity.StarterActivity.class);
        click(starter, "Sign in");
        Activity signIn = next(starter);
        type(signIn, com.ce.android.base.app.R.id.email, email);
        type(signIn, com.ce.android.base.app.R.id.password, password);
        reachable(signIn.findViewById(com.ce.android.base.app.R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        return next(signIn);
    }

    // ---- navigation and look-ups that several job tests share

    /** Signs in, picks the store from the Order tab; returns the order-type screen. */
    public static Activity orderTypes(String email, String password, String store) {
        Activity main = signIn(email, password);
        click(main, "Order");
        Activity stores = next(main);
        click(stores, store);
        return next(stores);
    }

    /** On the order-type screen: Delivery to the saved address with this alias. */
    public static void deliverToSaved(Activity orders, String alias) {
        click(orders, "Delivery");
        ServiceHarness.idleFor(100);
        click(orders, "Saved addresses");
        clickInDialog(alias);
        clickInDialog("Apply");
        ServiceHarness.idleFor(100);
    }

    /** Signs in as Jane, picks the store from the Order tab and starts an ASAP pickup order; returns the menu. */
    public static Activity startPickupOrder(String store) {
        Activity orders = orderTypes("jane@example.com", "Passw0rd!", store);
        reachable(orders.findViewById(com.ce.android.base.app.R.id.order_pickup_continue_button)).performClick();
        ServiceHarness.idle();
        return next(orders);
    }

    /** From the drawer's "Past orders", opens the seeded past order 998. */
    public static Activity openHistory(Activity main) {
        Activity history = drawer(main, "Past orders");
        ServiceHarness.idleFor(100);
        openRow(history, "$33.45");
        ServiceHarness.idleFor(100);
        return history;
    }

    /** Past order 998 → Reorder → Delivery to the saved address "Home" → the menu → the cart. */
    public static Activity reorderForDeliveryToCart(Activity main) {
        Activity history = openHistory(main);
        click(history, "Reorder");
        Activity tab = next(history);
        ServiceHarness.idleFor(100);
        deliverToSaved(tab, "Home");
        reachable(tab.findViewById(com.ce.android.base.app.R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idleFor(100);
        Activity menu = next(tab);
        Activity cart = next(menu);
        ServiceHarness.idleFor(100);
        return cart;
    }

    /** The cart's Checkout, past the recommendations sheet; returns the payment screen. */
    public static Activity checkout(Activity cart) {
        click(cart, "Checkout");
        clickInDialog("Continue");
        Activity pay = next(cart);
        ServiceHarness.idleFor(100);
        return pay;
    }

    /**
     * Answers the drop-in that the payment screen opened as paid with this nonce. The drop-in
     * stand-in answers cancelled; only a test, here, makes a payment go through.
     */
    public static void payInDropIn(Activity pay, String nonce) throws ReflectiveOperationException {
        org.robolectric.shadows.ShadowActivity.IntentForResult dropIn = org.robolectric.Shadows.shadowOf(pay).getNextStartedActivityForResult();
        DropInResult result = new DropInResult();
        java.lang.reflect.Field field = DropInResult.class.getDeclaredField("mPaymentMethodNonce");
        field.setAccessible(true);
        field.set(result, new PaymentMethodNonce() {
            {
                mNonce = nonce;
            }
        });
        org.robolectric.Shadows.shadowOf(pay).receiveResult(dropIn.intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, result));
        ServiceHarness.idle();
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void returnTo(Activity caller, Activity finished) {
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(),
                org.robolectric.Shadows.shadowOf(finished).getResultCode(), org.robolectric.Shadows.shadowOf(finished).getResultIntent());
        ServiceHarness.idleFor(100);
    }

    /**
     * Recreates the activity as Android does after a rotation: its state is saved, it is destroyed
     * and created again from that state, with the fragments it held; returns the new instance.
     */
    public static Activity recreate(Activity activity) {
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(org.robolectric.Shadows.shadowOf(activity), "controller");
        controller.recreate();
        ServiceHarness.idle();
        return controller.get();
    }

    /** The order this test placed: the newest order in the stand-in. */
    public static ObjectNode placedOrder() {
        java.util.List<ObjectNode> orders = backend.orders();
        return orders.get(orders.size() - 1);
    }

    /** The last order the stand-in holds that is still open. */
    public static ObjectNode openOrder() {
        ObjectNode found = null;
        for (ObjectNode o : backend.orders()) {
            if ("OPEN".equals(o.path("status").asText())) found = o;
        }
        if (found == null) {
            throw new AssertionError("no open order in " + backend.orders());
        }
        return found;
    }

    /** Opens the drawer and picks the item with this title; returns the activity it starts. */
    public static Activity drawer(Activity main, String title) {
        pickInDrawer(main, title);
        return next(main);
    }

    /** Opens the drawer and picks the item with this title, scrolled into view as a finger would. */
    public static void pickInDrawer(Activity main, String title) {
        reachable(main.findViewById(com.ce.android.base.app.R.id.main_menu_button)).performClick();
        runFrames(main);
        android.widget.ListView list = main.findViewById(com.ce.android.base.app.R.id.main_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setSelection(i);
                runFrames(main);
                View item = list.getChildAt(i - list.getFirstVisiblePosition());
                if (item == null || !item.isShown()) {
                    throw new AssertionError(title + " not shown");
                }
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                runFrames(main);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Lets frames run (animations such as the drawer's slide), then lets the app settle. */
    public static void runFrames(Activity activity) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        ServiceHarness.idle();
    }

    /** Taps the row of a list that shows this text, scrolling the list as a finger would until the row shows. */
    public static void openRow(Activity activity, String text) {
        for (android.widget.AbsListView list : findAll(activity.getWindow().getDecorView(), android.widget.AbsListView.class)) {
            for (int first = 0; first < list.getCount(); first++) {
                list.setSelection(first);
                ServiceHarness.idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    for (TextView view : findAll(list.getChildAt(i), TextView.class)) {
                        if (text.contentEquals(view.getText())) {
                            int position = list.getFirstVisiblePosition() + i;
                            list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                            ServiceHarness.idle();
                            return;
                        }
                    }
                }
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
    }

    /** Clicks the view with this id inside the list row that shows the text. */
    public static void tapInRow(Activity activity, String text, int id) {
        View v = textView(activity, text);
        while (v.getParent() instanceof View) {
            v = (View) v.getParent();
            View target = v.findViewById(id);
            if (target != null) {
                reachable(target).performClick();
                ServiceHarness.idle();
                return;
            }
        }
        throw new AssertionError("no view " + id + " near \"" + text + "\"");
    }

    /** The texts the screen shows, in layout order, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Every view of the given class under root, in layout order. */
    public static <V extends View> java.util.List<V> findAll(View root, Class<V> type) {
        java.util.List<V> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
