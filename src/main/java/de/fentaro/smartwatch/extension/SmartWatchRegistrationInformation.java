/*
 * Supplies the registration data the host application reads for this extension: the control,
 * notification, widget and sensor API levels, the extension's content values (icons, names, key,
 * settings activity) and one source entry with three actions. Every resource lookup goes through
 * the stored context. Display sizes are checked against MainScreenControl. Sensors are accepted
 * only by the name "Accelerometer". Both availability checks require the base class to find a
 * supported sensor and a supported control on the host.
 */
package de.fentaro.smartwatch.extension;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.screens.MainScreenControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * -Registriert die Extension gegenüber der Smartconnect App, Ermittelt relevante Statusgroessen der Extension sowie das des
 * Sensors (z.B. Display-Groesse) -Liefert die Config Daten der Smartwatch und die jeweiligen Config Daten der registrierten
 * Source Controls
 * 
 * 
 */
public class SmartWatchRegistrationInformation extends RegistrationInformation
{
  // Context
  final Context mContext;

  /**
   * Protected, so only subclasses or classes in this package can create an instance.
   */
  protected SmartWatchRegistrationInformation(Context context)
  {
    // Rejecting null here keeps later failures out of the config builders, which each dereference
    // mContext for strings and icon URIs.
    if (context == null)
    {
      throw new IllegalArgumentException("context == null");
    }
    mContext = context;
  }

  /**
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation #
   *      getTargetControlApiVersion()
   */
  @Override
  public int getTargetControlApiVersion()
  {
    // Level 2 is the control API level this extension targets. The required level below is 1.
    return 2;
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #getRequiredControlApiVersion()
   */
  @Override
  public int getRequiredControlApiVersion()
  {
    return 1;
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #getRequiredNotificationApiVersion()
   */
  @Override
  public int getRequiredNotificationApiVersion()
  {
    return 0; // keine Implementierung der Funktion notwendig
  }

  /**
   * Not needed in this example
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #getRequiredWidgetApiVersion()
   */
  @Override
  public int getRequiredWidgetApiVersion()
  {
    return 0;
  }

  /**
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #getRequiredSensorApiVersion()
   */
  @Override
  public int getRequiredSensorApiVersion()
  {
    return 1; // zur Nutzung des Beschleunigungssensor (notwendig, wenn in smartConnect eine
              // Registration Information implementiert ist
  }

  /**
   * Get extension registration configuration.
   * 
   * @return The extension registration configuration.
   */
  @Override
  public ContentValues getExtensionRegistrationConfiguration()
  {
    // Drawable resource IDs are turned into URI strings. extensionIcon and iconHostapp resolve the
    // same 36px drawable, so iconLargeUri and extensionIconUri carry identical values.
    String extensionIcon = ExtensionUtils.getUriString(mContext, R.drawable.icon_extension36px); 
    String extension48Icon = ExtensionUtils.getUriString(mContext,R.drawable.hostapp_icon48px);
    String iconHostapp = ExtensionUtils.getUriString(mContext, R.drawable.icon_extension36px); 
    String configurationText = mContext.getString(R.string.configuration_text); 
    String extensionName = mContext.getString(R.string.extension_name); 
    ContentValues values = new ContentValues();
    // Stores the settings activity as a fully qualified class name string, not as a Class object.
    values.put("configurationActivity",SmartWatchPreferenceActivity.class.getName());
    values.put("configurationText", configurationText); 
    values.put("extensionIconUri", extensionIcon);
    values.put("iconLargeUri", iconHostapp);
    values.put("extension48PxIconUri", extension48Icon);
    // The key is read from the service class, so both refer to one constant.
    values.put("extension_key", SmartWatchExtensionService.EXTENSION_KEY);
    values.put("name", extensionName);
    // This value comes from getRequiredNotificationApiVersion, so changing that method also
    // changes what is registered here.
    values.put("notificationApiVersion",getRequiredNotificationApiVersion()); 
    values.put("packageName", mContext.getPackageName()); 
    return values;
    

  }

  /**
   * Get source registration configuration for each available source.
   * 
   * @return The source registration configuration.
   */
  @Override
  public ContentValues[] getSourceRegistrationConfigurations()
  {
    // Builds exactly one source entry, for SmartWatchExtensionService.EXTENSION_SPECIFIC_ID, so
    // the returned array always has length 1.
    List<ContentValues> bulkValues = new ArrayList<ContentValues>();
    ContentValues values = getSourceRegistrationConfiguration(SmartWatchExtensionService.EXTENSION_SPECIFIC_ID);
    bulkValues.add(values);
    return bulkValues.toArray(new ContentValues[bulkValues.size()]);

  }

  /**
   * Get source registration configuration
   * 
   * @param extensionSpecificId The specific Id
   * @return The source registration configuration.
   */
  public ContentValues getSourceRegistrationConfiguration(String extensionSpecificId)
  {
    // Public, so a caller can build the same source values for any extension-specific id. The id
    // is stored unchanged.
    String iconSource1 = ExtensionUtils.getUriString(mContext, R.drawable.icn_30x30_message_notification); 
    String textToSpeech = mContext.getString(R.string.text_to_speech); 
    
    
    ContentValues values = new ContentValues();
    values.put("enabled",true); // definiert, dass die Control aktiv ist (kann auch in der smartWatch App explizit deaktiviert werden)
    values.put("iconUri1", iconSource1);
    // Uses wall-clock milliseconds at call time, so two calls produce entries that differ in
    // updateTime.
    values.put("updateTime", System.currentTimeMillis());
    values.put("name", mContext.getString(R.string.source_name)); 
    values.put("extension_specific_id", extensionSpecificId);
    values.put("packageName", mContext.getPackageName());
    values.put("textToSpeech", textToSpeech);
    // The action_N labels pair with the action_icon_N entries below by their number suffix: 1 is
    // call, 2 is reply, 3 is view in phone.
    values.put("action_1", mContext
        .getString(R.string.action_event_1)); 
    values.put("action_2", mContext
        .getString(R.string.action_event_2)); 
    values.put("action_3", mContext
        .getString(R.string.action_event_3)); 
    values.put("action_icon_1", ExtensionUtils.getUriString(
        mContext, R.drawable.actions_call));
    values.put("action_icon_2", ExtensionUtils.getUriString(
        mContext, R.drawable.actions_reply));
    values.put("action_icon_3", ExtensionUtils.getUriString(
        mContext, R.drawable.actions_view_in_phone));
    return values;
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #supportsLowPowerMode()
   */
  @Override
  public boolean supportsLowPowerMode()
  {
    return true;
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #isDisplaySizeSupported(int, int)
   */
  @Override
  public boolean isDisplaySizeSupported(int width, int height)
  {
    // Both dimensions must pass. Because && short-circuits, height is not checked when width is
    // already rejected.
    return MainScreenControl.isWidthSupported(mContext, width)
        && MainScreenControl.isHeightSupported(mContext, height);
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #isSensorSupported(com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor)
   */
  @Override
  public boolean isSensorSupported(AccessorySensor sensor)
  {
    // Calling equals on the literal makes a null type name yield false. The match is exact and
    // case-sensitive.
    return "Accelerometer".equals(sensor.getType().getName());
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #isSupportedSensorAvailable
   *      (android.content.Context,com.sonyericsson.extras.liveware.extension
   *      .util.registration.HostApplicationInfo)
   */
  @Override
  public boolean isSupportedSensorAvailable(Context context, HostApplicationInfo hostApplication)
  {
    // Calls super for both checks so this override and isSupportedControlAvailable do not call
    // each other and recurse. The result is true only when the base class finds both a supported
    // sensor and a supported control.
    return super.isSupportedSensorAvailable(context, hostApplication)
        && super.isSupportedControlAvailable(context, hostApplication);
  }

  /**
   * 
   * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
   *      #isSupportedControlAvailable
   *      (android.content.Context,com.sonyericsson.extras.liveware
   *      .extension.util.registration.HostApplicationInfo)
   */
  @Override
  public boolean isSupportedControlAvailable(Context context,
      HostApplicationInfo hostApplication)
  {
    // Uses the same pair of base-class checks as isSupportedSensorAvailable, so both overrides
    // give the same answer for a given host.
    return super.isSupportedSensorAvailable(context, hostApplication)
        && super.isSupportedControlAvailable(context, hostApplication);
  }

  /**
   * @see com.sonyericsson.extras.liveware.extension.util.
   *      registration.RegistrationInformation#
   *      controlInterceptsBackButton()
   */
  @Override
  public boolean controlInterceptsBackButton()
  {
    // Returning true declares that the control handles the back button itself.
    return true;
  }

}
