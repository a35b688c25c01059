package com.fenlazo.humblecows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The app's start (see README): launches MainActivity under Robolectric against the API
 * stand-in, follows each activity the app starts, runs the user's steps (-Dsteps, separated by
 * ";"), then prints the texts of the screen it reached and saves it as a PNG (-Dpng).
 *
 * Steps: click:ID · type:ID=TEXT · otp:MOBILE (types the OTP the stand-in sent) · menu:ID or
 * menu:home · drawer:ID · select:ID=POSITION · date:ID=dd-MM-yyyy · row:LIST=POSITION[/ID] ·
 * scroll:LIST · wait:SECONDS · back
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Driver app = Driver.launch();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                run(app, step.trim());
            }
        }
        System.out.println("== " + app.activity().getClass().getSimpleName());
        System.out.print(app.screenTexts());
        if (Driver.toast() != null) {
            System.out.println("(last toast) " + Driver.toast());
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        app.savePng(png);
        System.out.println("== saved " + png);
    }

    private static void run(Driver app, String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null;
        switch (verb) {
            case "click": app.click(name); break;
            case "type": app.type(name, value); break;
            case "otp": app.typeOtp(name); break;
            case "menu": app.menu(name); break;
            case "drawer": app.drawer(name); break;
            case "select": app.select(name, Integer.parseInt(value)); break;
            case "date": app.date(name, value); break;
            case "row":
                String[] row = value.split("/");
                app.row(name, Integer.parseInt(row[0]), row.length > 1 ? row[1] : null);
                break;
            case "scroll": app.scrollToEnd(name); break;
            case "wait": app.waitFor(Duration.ofSeconds(Long.parseLong(name))); break;
            case "back": app.back(); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
