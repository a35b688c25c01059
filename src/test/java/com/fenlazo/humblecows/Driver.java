package com.fenlazo.humblecows;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fenlazo.humblecows.activities.MainActivity;
import com.fenlazo.humblecows.networks.MyVolley;
import com.fenlazo.humblecows.storage.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiServer;

/**
 * Runs the app under Robolectric the way Android and a user would, against the API stand-in:
 * it starts each activity that the app starts, clicks, types and waits for the replies.
 */
public class Driver {

    private static ApiServer server;
    private static final AtomicInteger requestsInFlight = new AtomicInteger();
    private static Object application;
    private static Object queue;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The stand-in, started once, with the app's base URL pointed at it. */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0, Paths.get("stubs/backend/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("humblecows.base_url", server.baseUrl());
        }
        return server;
    }

    /** Stores what a sign-in of that role stores, as the OTP dialogs do. */
    public static void signedIn(String role, String apiKey, String name, String mobile, String code) {
        MySharedPreferences sp = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        sp.setKey("selected_language", "en");
        sp.setKey("api_key", apiKey);
        sp.setKey(role + "_api_key", apiKey);
        sp.setKey(role + "_name", name);
        sp.setKey(role + "_name_first_letter", name.substring(0, 1));
        sp.setKey(role + "_mobile_number", mobile);
        if (code != null) {
            sp.setKey("farmer_code", code);
        }
    }

    /** Launches MainActivity as the launcher does and follows the activities it starts. */
    public static Driver launch() {
        server();
        Driver driver = new Driver();
        driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return driver.settle();
    }

    /** Opens an activity directly, as another screen of the app would. */
    public static Driver open(Class<? extends Activity> activity, String... extras) {
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Driver driver = new Driver();
        driver.open(intent);
        return driver.settle();
    }

    public Activity activity() {
        return stack.peek().get();
    }

    private void open(Intent intent) {
        listenToRequests();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName(), true, Driver.class.getClassLoader());
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
                while (stack.peek().get().getClass() != type) {
                    stack.pop().pause().stop().destroy();
                }
                stack.pop().pause().stop().destroy();
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void listenToRequests() {
        if (application == RuntimeEnvironment.getApplication()) {
            return;
        }
        // Each test has its own application and main looper: give it its own request queue.
        application = RuntimeEnvironment.getApplication();
        try {
            Field instance = MyVolley.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                MyVolley.getInstance().getRequestQueue().stop();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        requestsInFlight.set(0);
        RequestQueue current = MyVolley.getInstance().getRequestQueue();
        queue = current;
        current.addRequestEventListener((request, event) -> {
            if (queue != current) {
                return;
            }
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsInFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsInFlight.decrementAndGet();
            }
        });
    }

    /** Runs the main looper until every request has been answered and every start followed. */
    public Driver settle() {
        long deadline = System.currentTimeMillis() + 30_000;
        int quietRounds = 0;
        while (quietRounds < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            boolean moved = follow();
            quietRounds = !moved && requestsInFlight.get() == 0 ? quietRounds + 1 : 0;
            try {
                Thread.sleep(quietRounds > 0 ? 5 : 20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Lets the app's clock run on, for its delayed work such as the paging delays. */
    public Driver waitFor(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
        return settle();
    }

    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // an intent without a component asks the system (e.g. for permissions): nothing to open
            if (next.getComponent() != null) {
                open(next);
                moved = true;
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
            moved = true;
        }
        return moved;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // A dialog shows over the activity it was built with, as the device's window token does.
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == activity())) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    private int id(String name) {
        int id = activity().getResources().getIdentifier(name, "id", activity().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The view of that id name, in the top dialog that shows one, else in the screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String name) {
        for (View root : roots()) {
            View view = root.findViewById(id(name));
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no view " + name + " on " + activity().getClass().getSimpleName());
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public Driver click(String name) {
        view(name).performClick();
        return settle();
    }

    public Driver type(String name, String text) {
        ((TextView) view(name)).setText(text);
        return settle();
    }

    /** Types the OTP that the stand-in last sent to that mobile number. */
    public Driver typeOtp(String mobile) {
        return type("otp_edittext", server().otp(mobile));
    }

    public Driver menu(String name) {
        shadowOf(activity()).clickMenuItem(name.equals("home") ? android.R.id.home : id(name));
        return settle();
    }

    public Driver drawer(String name) {
        NavigationView navigationView = view("nav_view");
        navigationView.getMenu().performIdentifierAction(id(name), 0);
        return settle();
    }

    public Driver select(String name, int position) {
        ((AdapterView<?>) view(name)).setSelection(position);
        return settle();
    }

    /** That many days before today in India, as dd-MM-yyyy: the form that date() takes. */
    public static String daysAgo(int days) {
        return LocalDate.now(ZoneId.of("Asia/Kolkata")).minusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Clicks the date field and sets its picker to the date, given as dd-MM-yyyy. */
    public Driver date(String name, String date) {
        click(name);
        String[] parts = date.split("-");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settle();
    }

    public RecyclerView list(String name) {
        RecyclerView list = view(name);
        int width = list.getWidth() > 0 ? list.getWidth() : activity().getWindow().getDecorView().getWidth();
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + list.getMeasuredHeight());
        return list;
    }

    public int rows(String list) {
        return list(list).getAdapter().getItemCount();
    }

    /** The text of the view of that id name in the list's row at the position. */
    public String cell(String list, int position, String name) {
        View row = list(list).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    /** The texts of the view of that id name in each row of the list, once all are laid out. */
    public List<String> column(String list, String name) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(cell(list, i, name));
        }
        return texts;
    }

    /** Clicks the view of that id name in the list's row at the position, or the row itself. */
    public Driver row(String list, int position, String name) {
        View row = list(list).findViewHolderForAdapterPosition(position).itemView;
        (name == null ? row : row.findViewById(id(name))).performClick();
        return settle();
    }

    /** Scrolls the list to its end, as a user does to load more. */
    public Driver scrollToEnd(String name) {
        RecyclerView list = list(name);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 1);
        return settle();
    }

    public Driver back() {
        activity().onBackPressed();
        return settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the screen and its open dialogs show, one a line. */
    public String screenTexts() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            collectTexts(root, out);
        }
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen, with its open dialogs centred on it, into a PNG file. */
    public void savePng(File file) throws IOException {
        View screen = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        List<View> roots = roots();
        for (int i = roots.size() - 2; i >= 0; i--) {
            // As a device's dialog window: nearly the screen's width, as tall as its content.
            View dialog = roots.get(i);
            dialog.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 19 / 20, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            canvas.save();
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
