// Stands in for settings.Settings (issue 6) until it compiles; MusicList and Microphone name it. Drop pending/ then.
package zallarex.CiroShockandAwe.settings;

public class Settings extends android.app.Activity {
}
