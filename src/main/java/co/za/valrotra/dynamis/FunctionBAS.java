/*
 * Holds the app's shared state as public static fields with starting values. These include the
 * service address and device serial that the SOAP screens send, and the selections one screen
 * writes for another to read. The screens shown start each other with bare Intents and pass
 * context only through these fields. Click handlers on the UI thread write some of them and
 * background threads read them. The values live only as long as the process, since nothing here
 * saves or restores them.
 */
package co.za.valrotra.dynamis;

public class FunctionBAS {
    /**
     * The SiloFunctions service that every SOAP call goes to. Runs and tests point it at the
     * stand-in on this machine.
     */
    public static String ServiceURL = "https://service.example/Service/SiloFunctions.asmx";
    public static String IDUser = "2";
    public static String Name = "";
    public static String UserPhoto = "";
    public static String Tier = "1";
    public static String License = "";
    /**
     * MainActivity fills this from ANDROID_ID at start, and several screens fill it again. Most
     * SOAP requests send it.
     */
    public static String Serial = "";
    public static String DeviceType = "";
    public static String Source = "";
    public static Integer IDAnswer = 0;
    public static String UserGroup = "";
    public static double MyLongitude = 0;
    public static double MyLatitude = 0;
    public static boolean BulletinsActive = false;
    public static boolean DarkActive = false;
    public static boolean Battery = false;
    public static String IDEPM = "";
    public static String EPMSite = "";
    public static String SubAction = "";
    public static String FindResult = "";
    public static String IDAlert = "";
    public static String AlertSite = "";
    public static String AlertAsset = "";
    public static String AlertType = "";
    public static String Alert = "";
    public static String Alerted = "";
    public static String AlertPhotos = "";
    public static String CurrentPhoto = "https://media.example/photos/8ce9e092-81ca-4162-8c83-6b239eab8f97.jpg"; //This is the default photo
    public static String IDSearch = "1";
    public static String PhotoSource = "Alert";
    public static String BulletinSource = "Alerts";
    public static String IDTask = "1";
    public static String IDQuestion = "1";
    public static String Task = "";
    public static String TaskClient = "";
    public static String TaskAsset = "";
    public static String TaskRegistered = "";
    public static String TaskCell = "";
    public static String TaskLongitude = "";
    public static String TaskLatitude = "";
    public static String TaskContract = "";
    public static String TaskDeadline = "";
    public static String TaskInstruction = "";
    public static String SelectedQuestion = "";
    public static String SelectedSection = "";
    public static Integer SelectedSectionIndex = -1;
    public static String SelectedQuestionComment = "";
    public static String SelectedQuestionPassed = "";
    public static String SelectedQuestionaire = "";
    public static String SelectedCaptureSection = "";
    public static String SelectedPhoto = "";
    /**
     * DataWorker compares this with "Yes" on each run, and the match is exact and case-sensitive.
     */
    public static String DoAlerts = "Yes";
    public static String SelectedVideo = "Welcome.mp4";
    public static String SelectedSkill = "Welcome a guest as the maitre'd";
    public static String SelectedOrientation = "";
    public static String SelectedModule = "";
    public static String SelectedChecklist = "1";
    public static String IDMetricType = "0";
    public static String IDChecklist = "1";
    public static String ChecklistTarget = "";
    /**
     * Directions sends this as IDRecipe in its GetInstructions request.
     */
    public static String IDRecipe = "1";
    /**
     * Directions shows this text as its title.
     */
    public static String Recipe = "";
    public static String TaskType = "";
    public static String Activity = "Checklist";
    public static String FeatureModule = "";
    public static String SelectedStore = "";
    public static String StoreManager = "";
    public static String SelectedItem = "";
    public static String IDObservation = "";
    public static String ObservationPhoto = "";
    public static String Signature = "";
    public static String RequireOdometer = "";
    public static String RequireOpsSignature = "";
    public static String RequireStoreSignature = "";
    public static String HasOpsSignature = "";
    public static String HasStoreSignature = "";
    public static String SignatureType = "Store Manager";
    public static metricitem[] CurrentValues = null;
    public static String StartOdometer = "";
    public static String EndOdometer = "";
    public static String HavePhoto = "No";
    public static String RequirePhoto = "";
    public static String URL = "";
    public static String SelectedManual = "Induction";
    public static String TapFunction ="Manuals";
    /**
     * This is sent as IDCatalogue when items are listed. CatalogueName is the order screen's title;
     * Invoices shows it and sends it as Catalogue.
     */
    public static String SelectedCatalogue = "1";
    public static String CatalogueName = "Jordan";
    /**
     * CatalogueOrder stores the clicked row's IDItem here and sends it as IDItem when an order is
     * saved. Until a row is clicked it keeps its starting value.
     */
    public static String SelectedCatalogueItem = "Jordan";
    /**
     * Written from the store spinner. It is sent as IDStore when listing items and as Store when
     * ordering, and while it is empty ListOrderSites does not change the spinner's selection.
     */
    public static String CatalogueSite = "";
    public static String SignatureSource = "";

}
