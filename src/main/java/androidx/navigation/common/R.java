package androidx.navigation.common;

public final class R {
  private R() {
  }

  public static final class attr {
     public static final int action=2130968578;

     public static final int argType=2130968646;

     public static final int destination=2130968992;

     public static final int enterAnim=2130969055;

     public static final int exitAnim=2130969068;

     public static final int launchSingleTop=2130969261;

     public static final int mimeType=2130969440;

     public static final int nullable=2130969511;

     public static final int popEnterAnim=2130969559;

     public static final int popExitAnim=2130969560;

     public static final int popUpTo=2130969561;

     public static final int popUpToInclusive=2130969562;

     public static final int popUpToSaveState=2130969563;

     public static final int restoreState=2130969610;

     public static final int route=2130969616;

     public static final int startDestination=2130969709;

     public static final int uri=2130969935;

    private attr() {
    }
  }


  public static final class styleable {
     public static final int NavAction_android_id=0;

     public static final int NavAction_destination=1;

     public static final int NavAction_enterAnim=2;

     public static final int NavAction_exitAnim=3;

     public static final int NavAction_launchSingleTop=4;

     public static final int NavAction_popEnterAnim=5;

     public static final int NavAction_popExitAnim=6;

     public static final int NavAction_popUpTo=7;

     public static final int NavAction_popUpToInclusive=8;

     public static final int NavAction_popUpToSaveState=9;

     public static final int NavAction_restoreState=10;

     /**
      *  <p>This symbol is the offset where the {@link android.R.attr#defaultValue}
      *  attribute's value can be found in the {@link #NavArgument} array.
      * @attr name android:defaultValue
      */
     public static final int NavArgument_android_defaultValue=1;

     /**
      *  <p>This symbol is the offset where the {@link android.R.attr#name}
      *  attribute's value can be found in the {@link #NavArgument} array.
      * @attr name android:name
      */
     public static final int NavArgument_android_name=0;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#argType}
      *  attribute's value can be found in the {@link #NavArgument} array.
      * @attr name androidx.navigation:argType
      */
     public static final int NavArgument_argType=2;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#nullable}
      *  attribute's value can be found in the {@link #NavArgument} array.
      * @attr name androidx.navigation:nullable
      */
     public static final int NavArgument_nullable=3;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#action}
      *  attribute's value can be found in the {@link #NavDeepLink} array.
      * @attr name androidx.navigation:action
      */
     public static final int NavDeepLink_action=1;

     /**
      *  <p>This symbol is the offset where the {@link android.R.attr#autoVerify}
      *  attribute's value can be found in the {@link #NavDeepLink} array.
      * @attr name android:autoVerify
      */
     public static final int NavDeepLink_android_autoVerify=0;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#mimeType}
      *  attribute's value can be found in the {@link #NavDeepLink} array.
      * @attr name androidx.navigation:mimeType
      */
     public static final int NavDeepLink_mimeType=2;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#uri}
      *  attribute's value can be found in the {@link #NavDeepLink} array.
      * @attr name androidx.navigation:uri
      */
     public static final int NavDeepLink_uri=3;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#startDestination}
      *  attribute's value can be found in the {@link #NavGraphNavigator} array.
      * @attr name androidx.navigation:startDestination
      */
     public static final int NavGraphNavigator_startDestination=0;

     /**
      *  <p>This symbol is the offset where the {@link android.R.attr#id}
      *  attribute's value can be found in the {@link #Navigator} array.
      * @attr name android:id
      */
     public static final int Navigator_android_id=1;

     /**
      *  <p>This symbol is the offset where the {@link android.R.attr#label}
      *  attribute's value can be found in the {@link #Navigator} array.
      * @attr name android:label
      */
     public static final int Navigator_android_label=0;

     /**
      *  <p>This symbol is the offset where the {@link androidx.navigation.common.R.attr#route}
      *  attribute's value can be found in the {@link #Navigator} array.
      * @attr name androidx.navigation:route
      */
     public static final int Navigator_route=2;

     /**
      * Attributes that can be used with a NavAction.
      * <p>Includes the following attributes:</p>
      * <table>
      * <colgroup align="left" />
      * <colgroup align="left" />
      * <tr><th>Attribute</th><th>Description</th></tr>
      * <tr><td><code>{@link #NavAction_android_id android:id}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_destination androidx.navigation:destination}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_enterAnim androidx.navigation:enterAnim}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_exitAnim androidx.navigation:exitAnim}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_launchSingleTop androidx.navigation:launchSingleTop}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_popEnterAnim androidx.navigation:popEnterAnim}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_popExitAnim androidx.navigation:popExitAnim}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_popUpTo androidx.navigation:popUpTo}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_popUpToInclusive androidx.navigation:popUpToInclusive}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_popUpToSaveState androidx.navigation:popUpToSaveState}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavAction_restoreState androidx.navigation:restoreState}</code></td><td></td></tr>
      * </table>
      * @see #NavAction_android_id
      * @see #NavAction_destination
      * @see #NavAction_enterAnim
      * @see #NavAction_exitAnim
      * @see #NavAction_launchSingleTop
      * @see #NavAction_popEnterAnim
      * @see #NavAction_popExitAnim
      * @see #NavAction_popUpTo
      * @see #NavAction_popUpToInclusive
      * @see #NavAction_popUpToSaveState
      * @see #NavAction_restoreState
     */
     public static final int[] NavAction={
     0x010100d0, 0x7f0401a0, 0x7f0401df, 0x7f0401ec,
     0x7f0402ad, 0x7f0403d7, 0x7f0403d8, 0x7f0403d9,
     0x7f0403da, 0x7f0403db, 0x7f04040a
     };

     /**
      * Attributes that can be used with a NavArgument.
      * <p>Includes the following attributes:</p>
      * <table>
      * <colgroup align="left" />
      * <colgroup align="left" />
      * <tr><th>Attribute</th><th>Description</th></tr>
      * <tr><td><code>{@link #NavArgument_android_defaultValue android:defaultValue}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavArgument_android_name android:name}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavArgument_argType androidx.navigation:argType}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavArgument_nullable androidx.navigation:nullable}</code></td><td></td></tr>
      * </table>
      * @see #NavArgument_android_defaultValue
      * @see #NavArgument_android_name
      * @see #NavArgument_argType
      * @see #NavArgument_nullable
     */
     public static final int[] NavArgument={
     0x01010003, 0x010101ed, 0x7f040046, 0x7f0403a7
     };

     /**
      * Attributes that can be used with a NavDeepLink.
      * <p>Includes the following attributes:</p>
      * <table>
      * <colgroup align="left" />
      * <colgroup align="left" />
      * <tr><th>Attribute</th><th>Description</th></tr>
      * <tr><td><code>{@link #NavDeepLink_android_autoVerify android:autoVerify}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavDeepLink_action androidx.navigation:action}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavDeepLink_mimeType androidx.navigation:mimeType}</code></td><td></td></tr>
      * <tr><td><code>{@link #NavDeepLink_uri androidx.navigation:uri}</code></td><td></td></tr>
      * </table>
      * @see #NavDeepLink_android_autoVerify
      * @see #NavDeepLink_action
      * @see #NavDeepLink_mimeType
      * @see #NavDeepLink_uri
     */
     public static final int[] NavDeepLink={
     0x010104ee, 0x7f040002, 0x7f040360, 0x7f04054f
     };

     /**
      * Attributes that can be used with a NavGraphNavigator.
      * <p>Includes the following attributes:</p>
      * <table>
      * <colgroup align="left" />
      * <colgroup align="left" />
      * <tr><th>Attribute</th><th>Description</th></tr>
      * <tr><td><code>{@link #NavGraphNavigator_startDestination androidx.navigation:startDestination}</code></td><td></td></tr>
      * </table>
      * @see #NavGraphNavigator_startDestination
     */
     public static final int[] NavGraphNavigator={
     0x7f04046d
     };

     /**
      * Attributes that can be used with a Navigator.
      * <p>Includes the following attributes:</p>
      * <table>
      * <colgroup align="left" />
      * <colgroup align="left" />
      * <tr><th>Attribute</th><th>Description</th></tr>
      * <tr><td><code>{@link #Navigator_android_id android:id}</code></td><td></td></tr>
      * <tr><td><code>{@link #Navigator_android_label android:label}</code></td><td></td></tr>
      * <tr><td><code>{@link #Navigator_route androidx.navigation:route}</code></td><td></td></tr>
      * </table>
      * @see #Navigator_android_id
      * @see #Navigator_android_label
      * @see #Navigator_route
     */
     public static final int[] Navigator={
     0x01010001, 0x010100d0, 0x7f040410
     };

    private styleable() {
    }
  }
}
