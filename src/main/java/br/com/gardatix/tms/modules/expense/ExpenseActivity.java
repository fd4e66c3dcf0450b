/*
 * Edits one expense record on a single screen. It fills form views from lookup lists and from the
 * expense passed in (or a fresh one), and collects receipts from the camera, the file picker,
 * stored unattached receipts or a scanned QR code. Intent extras read in loadFlags choose
 * new-versus-edit and corporate mode. setupExpense then seeds the shared fields (selected indexes,
 * date, auto-filled values, receipt list), and onResume copies them into the views. Child screens
 * answer through onActivityResult; each launcher clears canCheckViewsVisibility first, so the next
 * onResume does not refill the views over what the result handlers just wrote. Every save path
 * begins with captureExpenseData, checks isExpenseValid, then calls the managers, and stays open
 * when a manager callback reports status 1.
 */
package br.com.gardatix.tms.modules.expense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.argomobile.helpers.PermissionsHelper;
import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.GetCategoriesTask;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.AttachAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.interfaces.ReceiptPictureItemClickListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.PlacesManager;
import br.com.gardatix.tms.managers.ReceiptManager;
import br.com.gardatix.tms.models.Address;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.PaymentMethod;
import br.com.gardatix.tms.models.QrCodeModel;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.RefundType;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.models.Vendor;
import br.com.gardatix.tms.modules.listselect.ReceiptSelectActivity;
import br.com.gardatix.tms.modules.receipt.ReceiptActivity;
import br.com.gardatix.tms.modules.solicitacoes.SolicitacoesActivity;
import br.com.gardatix.tms.strategies.QrCodeHandle;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FilesUtil;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.Mask;
import br.com.gardatix.tms.utils.NetworkUtils;
import br.com.gardatix.tms.utils.NumbersUtil;
import br.com.gardatix.tms.utils.StringUtils;
import br.com.gardatix.tms.utils.ValidatorUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.date.MonthAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ReceiptPictureItemClickListener because the AttachAdapter built in setupExpense
 * receives this activity as its listener. Taps and removals in the receipt list come back through
 * onClickReceiptPicture and onRemoveReceiptPicture.
 */
public class ExpenseActivity extends Activity implements ReceiptPictureItemClickListener {
    private static final String TAG = " MyFirebaseMsgService ";
    private AlertDialog alertaConferencia;
    /**
     * Read from the intent in loadFlags and restored after recreation. It picks between a fresh
     * Expense and the one passed in, the menu items shown, the toolbar title and the tracked
     * screen name.
     */
    private boolean isNewExpense;

    private Menu menu;
    private ExpenseManager expenseManager;
    private List<RefundType> refundTypes;
    private List<PaymentMethod> paymentMethods;
    private List<Currency> currencies;
    private List<Category> categories;
    /**
     * Holds -1 when the intent carries no EXTRA_NRO_SOL. Any value above -1 locks the corporate
     * switch on in checkViewsVisibility. processSelectedOs replaces it with the chosen OS number.
     */
    private long nroSol;
    /**
     * Both are spinner positions, not list indexes: position 0 is the hint row inserted by
     * setCategoryView. For example, a category at index 2 of categories sits at position 3.
     */
    private int selectedCategoryIndex, selectedPaymentMethodIndex;
    private Expense expense;
    private ReceiptManager receiptManager;
    private Solicitacao selectedSolicitacao;
    private Vendor selectedVendor;
    /**
     * isCorporate and isRefundable mirror the two switches and are saved across recreation.
     * canSyncExpense is computed once in loadFlags and drives the sync menu item.
     */
    private boolean isUsuarioLogado, canSyncExpense, isCorporate, isRefundable;

    private boolean hasReceipt;

    private Calendar selectedDate;
    /**
     * The *AutoComplete fields keep the values that OCR or a QR code filled in, separately from
     * what the user later types. captureExpenseData can then store both on the expense.
     */
    private Double latitude, longitude, valueAutoComplete;
    private long dateAutoComplete;
    private String invoiceNumberAutoComplete;
    private Address currentAddress;
    private DataHelper dataHelper;

    private LocationUpdateReceiver locationUpdateReceiver;
    private IntentFilter locationUpdateFilter;

    /**
     * Stored receipts not yet attached to any expense, newest first. The bottom sheet shows its
     * gallery option only when this list is non-empty, and the list is handed to
     * ReceiptSelectActivity.
     */
    private ArrayList<ReceiptPicture> availableReceipts;

    private AttachAdapter documentsAdapter;

    /**
     * Launchers of child screens set this to false so the onResume that follows their return skips
     * setupViewSelectedData. That call would otherwise overwrite typed or auto-filled view text
     * with the expense's stored values. onResume sets it back to true.
     */
    private boolean canCheckViewsVisibility = true;

    private QrCodeHandle qrCodeHandle = new QrCodeHandle();

    @Bind(R.id.spinner_category)
    public Spinner spinnerCategory;
    @Bind(R.id.edit_text_value)
    public EditText editTextValue;
    @Bind(R.id.edit_text_description)
    public EditText editTextDescription;
    @Bind(R.id.loading_layout)
    public ConstraintLayout loadingLayout;
    @Bind(R.id.recycler_view_expense)
    public RecyclerView recyclerViewExpense;
    @Bind(R.id.text_view_date)
    public TextView textViewDate;
    @Bind(R.id.auto_complete_currency)
    public AutoCompleteTextView autoCompleteTextViewCurrency;
    @Bind(R.id.attach_file)
    public Button attachFile;
    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    @Bind(R.id.coordinator_layout)
    public CoordinatorLayout coordinatorLayout;
    @Bind(R.id.fab)
    public Button fab;
    @Bind(R.id.switch_corporate)
    public SwitchButton switchCorporate;
    @Bind(R.id.switch_refundable)
    public SwitchButton switchRefundable;
    @Bind(R.id.view_corporate)
    public View viewCorporate;
    @Bind(R.id.edit_text_fiscal_number)
    public EditText editTextFiscalNumber;
    @Bind(R.id.edit_text_os)
    public TextView textViewOs;
    @Bind(R.id.meta_dados_button)
    public Button metaDadosButton;
    @Bind(R.id.desc_count)
    public TextView descCount;

    /**
     * Not bound to the layout; it is assigned only when the metadata sheet is opened. Until then
     * it is null, and processSelectedPlace ignores any place result.
     */
    public TextView location;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The photo name is a random UUID and the path points to the file in the storage folder. Both
     * are saved in onSaveInstanceState, so a recreation during camera capture keeps them.
     */
    private String mCurrentPhotoPath;
    private String mCurrentPhotoName;

    /**
     * Content URI handed to the camera app as its output target. processTakePicture decodes the
     * bitmap from this URI for text recognition.
     */
    public Uri imageUri;

    /**
     * Receipts attached to this expense and shown by documentsAdapter. Its size decides whether
     * the attach button shows, whether the metadata button may show, and whether a
     * mandatory-receipt category passes validation.
     */
    private ArrayList<ReceiptPicture> receiptDocumentsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense);
        // Must run before any @Bind field is used. Every later setup step reads those fields.
        ButterKnife.bind(this);

        expenseManager = new ExpenseManager();
        receiptManager = new ReceiptManager();
        dataHelper = new DataHelper(this);

        availableReceipts = new ArrayList<>();
        selectedDate = Calendar.getInstance();
        locationUpdateReceiver = new LocationUpdateReceiver();
        // Matches the location-update action with the default category, which
        // LocationUpdateReceiver handles.
        locationUpdateFilter = new IntentFilter(Configurations.INTENT_ACTION_LOCATION_UPDATE);
        locationUpdateFilter.addCategory(Intent.CATEGORY_DEFAULT);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerViewExpense.setLayoutManager(layoutManager);

        // Order matters. loadData reads isCorporate, which loadFlags sets, to choose whose
        // currencies and categories to load. setupExpense runs after loadData because it looks up
        // the expense's payment method and category in those lists.
        loadFlags();
        loadData();
        setupViewsBehaviors();
        setupExpense();
        metaDadosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOpenMetaDadosDialog();
            }
        });
        // Starts hidden. setupViewSelectedData and the image-processing paths show it when an
        // image receipt exists and the GIADIG policy allows metadata.
        metaDadosButton.setVisibility(View.GONE);

        // Runs on every layout pass of the coordinator. It hides the save and attach buttons while
        // the soft keyboard covers part of the window.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                coordinatorLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = coordinatorLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // Example: with a root height of 2000 and a visible frame ending at 1200,
                // keypadHeight is 800. That is above 0.15 × 2000 = 300, so the keyboard counts as
                // open.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    attachFile.setVisibility(View.GONE);
                    fab.setVisibility(View.GONE);
                } else {
                    // keyboard is closed
                    if (receiptDocumentsList.size() > 0) {
                        attachFile.setVisibility(View.GONE);
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        attachFile.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Chooses the analytics screen name from the flag set in loadFlags.
        if (isNewExpense) {
            Application.trackScreen("NewExpense");
        } else {
            Application.trackScreen("EditExpense");
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length against the 255 limit. Text turns red outside 5..255
                // characters, the same range isExpenseValid enforces on the description.
                descCount.setText(s.toString().length() + "/255");
                if (s.toString().length() >= 5 && s.toString().length() <= 255) {
                    descCount.setTextColor(Configurations.COLOR_GRAFITE);
                } else {
                    descCount.setTextColor(Configurations.COLOR_RED);
                }
            }
        };
        editTextDescription.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the soft keyboard closed when the screen comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // When returning from a child screen the flag is false. In that case nothing is reloaded
        // and the flag is rearmed, so the values the result handler wrote in onActivityResult
        // survive.
        if (canCheckViewsVisibility) {
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkUtils.checkActiveInternetConnection(this, new NetworkUtils.Callback() {
                @Override
                public void isOnline(boolean online) {
                    // A synced expense cannot be edited offline. The snackbar warns, and
                    // checkViewsVisibility(false) then locks the fields.
                    if (!online && expense != null && expense.isSync()) {
                        Snackbar.make(coordinatorLayout, R.string.message_expenses_edit_no_internet, Snackbar.LENGTH_LONG).show();
                    }
                    checkViewsVisibility(online);
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            // Runs at once, without waiting for the connectivity callback. The views are filled
            // even while the loading overlay is still shown.
            setupViewSelectedData();
        } else {
            canCheckViewsVisibility = true;
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            Log.w(TAG, "onStop()", e);
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense, menu);
        this.menu = menu;

        // A new expense has nothing to delete or sync. For an existing one, sync appears only when
        // canSyncExpense is true.
        if (isNewExpense) {
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_sync).setVisible(false);
        } else {
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_sync).setVisible(canSyncExpense);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the two handled items and false for anything else, so the home button
        // falls through to the toolbar's own listener.
        switch (id) {
            case R.id.action_delete:
                showDeleteExpenseDialog();
                return true;
            case R.id.action_sync:
                Amplitude.getInstance().logEvent("mobile/expense/btnSyncExpense");
                syncExpense();
                return true;
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the photo file identity, the spinner positions and the mode flags. A recreated
        // activity, for example after the camera app ran, can then finish the capture and keep its
        // mode.
        outState.putString(Configurations.EXTRA_PHOTO_NAME, mCurrentPhotoName);
        outState.putString(Configurations.EXTRA_PHOTO_PATH, mCurrentPhotoPath);
        outState.putInt(Configurations.EXTRA_SELECTED_CATEGORY_INDEX, selectedCategoryIndex);
        outState.putInt(Configurations.EXTRA_SELECTED_PAYMENT_METHOD_INDEX, selectedPaymentMethodIndex);
        outState.putBoolean(Configurations.EXTRA_IS_CORPORATE, isCorporate);
        outState.putBoolean(Configurations.EXTRA_IS_REFUNDABLE, isRefundable);
        outState.putBoolean(Configurations.EXTRA_IS_NEW_EXPENSE, isNewExpense);
        outState.putBoolean(Configurations.EXTRA_IS_USUARIO_LOGADO, isUsuarioLogado);
        outState.putLong(Configurations.EXTRA_NRO_SOL, nroSol);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate. The restored flags replace the values loadFlags just read from the
        // intent, and the spinner index is applied on the next onResume.
        this.mCurrentPhotoName = savedInstanceState.getString(Configurations.EXTRA_PHOTO_NAME);
        this.mCurrentPhotoPath = savedInstanceState.getString(Configurations.EXTRA_PHOTO_PATH);
        this.selectedCategoryIndex = savedInstanceState.getInt(Configurations.EXTRA_SELECTED_CATEGORY_INDEX);
        this.selectedPaymentMethodIndex = savedInstanceState.getInt(Configurations.EXTRA_SELECTED_PAYMENT_METHOD_INDEX);
        this.isCorporate = savedInstanceState.getBoolean(Configurations.EXTRA_IS_CORPORATE);
        this.isRefundable = savedInstanceState.getBoolean(Configurations.EXTRA_IS_REFUNDABLE);
        this.isNewExpense = savedInstanceState.getBoolean(Configurations.EXTRA_IS_NEW_EXPENSE);
        this.isUsuarioLogado = savedInstanceState.getBoolean(Configurations.EXTRA_IS_USUARIO_LOGADO);
        this.nroSol = savedInstanceState.getLong(Configurations.EXTRA_NRO_SOL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only RESULT_OK results are handled; cancelled picks are ignored. The receipt viewer's
        // REQUEST_CODE_VIEW_RECEIPT has no case here, so its result is not acted on.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case Configurations.REQUEST_CODE_TAKE_PICTURE:
                        processTakePicture();
                        break;
                    case Configurations.REQUEST_CODE_SELECT_FILE:
                        processSelectPicture(data);
                        break;
                    case Configurations.REQUEST_CODE_SELECT_LIST_ITEM:
                        processSelectPictureList(data);
                        break;
                    case Configurations.REQUEST_CODE_GOOGLE_PLACES:
                        processSelectedPlace(data);
                        break;
                    case Configurations.REQUEST_CODE_SOLICITACAO:
                        processSelectedOs(data);
                        break;
                    case Configurations.REQUEST_CODE_QRCODE:
                        processQrCode(data);
                        break;
                }
                break;
        }
    }

    private void loadFlags() {
        // Read as an int with -1 as the default and widened to long. -1 is the "no OS" value every
        // later check compares against.
        nroSol = getIntent().getIntExtra(Configurations.EXTRA_NRO_SOL, -1);
        isNewExpense = getIntent().getBooleanExtra(Configurations.EXTRA_IS_NEW_EXPENSE, false);
        isUsuarioLogado = dataHelper.isUsuarioLogado();
        hasReceipt = getIntent().hasExtra(Configurations.EXTRA_RECEIPT);
        if (isNewExpense) {
            expense = new Expense();
        } else {
            // For an edit, the expense comes from the EXTRA_EXPENSE extra. If the extra is absent
            // this is null, and setupExpense then creates an empty Expense.
            expense = (Expense) getIntent().getExtras().get(Configurations.EXTRA_EXPENSE);
        }
        // Corporate mode needs a logged-in user. A new expense then starts corporate, and an
        // existing one keeps its own flag. Example: logged in, editing a personal expense gives
        // false.
        isCorporate = isUsuarioLogado && (isNewExpense || this.expense != null && this.expense.isCorporate());
        // Sync is offered only for an existing corporate expense that is not yet synced, and only
        // with a logged-in user.
        canSyncExpense = isUsuarioLogado && !isNewExpense && (this.expense != null && this.expense.isCorporate() && !this.expense.isSync());
    }

    private void loadData() {
        refundTypes = ExpenseDatabase.getInstance(this).selectAll(new RefundType());
        paymentMethods = ExpenseDatabase.getInstance(this).selectAll(new PaymentMethod());
        // Loads receipts whose COL_IS_ATTACHED is 0, newest first. These are the candidates for
        // the gallery option.
        availableReceipts = ExpenseDatabase.getInstance(this).selectWhere(new ReceiptPicture(), "COL_IS_ATTACHED=?", new String[]{"0",}, "COL_DATE desc");
        loadCorporateData();
        setupViewsData();
    }

    private void loadCorporateData() {
        // Corporate data is scoped to the login. Otherwise the lists are read with an empty user
        // id.
        if (isCorporate) {
            loadCurrencies(dataHelper.getLogin());
            loadCategoriesList(dataHelper.getLogin());
        } else {
            loadCurrencies("");
            loadCategoriesList("");
        }
    }

    private void setupViewsBehaviors() {

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException if the stored agency color is not a
            // valid color string.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Returns false so the touched view still receives the event after the keyboard is hidden.
        View.OnTouchListener hideKeyboardOnTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtil.hideSoftKeyboard(ExpenseActivity.this);
                return false;
            }
        };

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Amplitude.getInstance().logEvent("android/expense/new/saveExpense");
                // An expense already synced and holding an external guid is updated remotely. That
                // needs a live connection, so offline it only shows a snackbar and stops.
                if (expense != null && expense.isSync() && expense.getExtGuid() != null) {
                    NetworkUtils.checkActiveInternetConnection(v.getContext(), new NetworkUtils.Callback() {
                        @Override
                        public void isOnline(boolean online) {
                            if (online) {
                                Application.trackAction("Click", "UpdateOnlineExpense");
                                updateExpense();
                            } else {
                                Snackbar.make(v.getRootView(), getResources().getString(R.string.message_expenses_edit_no_internet), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                    return;
                }
                // Both branches call saveExpense; they differ only in the analytics action logged.
                if (expense != null && expense.getGuid() != null) {
                    Application.trackAction("Click", "UpdateExpense");
                    saveExpense();
                } else {
                    Application.trackAction("Click", "InsertExpense");
                    saveExpense();
                }
            }
        });

        attachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });


        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.vibrate(ExpenseActivity.this);
                DeviceUtil.hideSoftKeyboard(ExpenseActivity.this);
                showDatePicker(selectedDate.getTimeInMillis());
            }
        });

        // The hint shows zero in the currency format the mask produces.
        this.editTextValue.setHint(FormatterUtil.formatCurrency(0.0));

        editTextFiscalNumber.setHint(getString(R.string.expense_fical_number_input_hint));

        // The mask watcher keeps the field in currency format as the user types;
        // captureExpenseData parses it back with NumbersUtil.
        this.editTextValue.addTextChangedListener(Mask.currencyMask(this.editTextValue));
        spinnerCategory.setOnTouchListener(hideKeyboardOnTouch);

        this.spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw spinner position, including 0 for the hint row.
                // captureExpenseData subtracts one when it maps the position to a category.
                selectedCategoryIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With a threshold of 1, suggestions appear after a single typed character.
        autoCompleteTextViewCurrency.setThreshold(1);
        autoCompleteTextViewCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtil.hideSoftKeyboard(ExpenseActivity.this);
            }
        });
        autoCompleteTextViewCurrency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger up, the full list drops down even with no text typed. Returning false
                // lets the view place the cursor as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    autoCompleteTextViewCurrency.showDropDown();
                    autoCompleteTextViewCurrency.requestFocus();
                }
                return false;
            }
        });

        textViewOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the OS list opens so the return does not reload the form over the
                // selected OS.
                canCheckViewsVisibility = false;
                DeviceUtil.vibrate(ExpenseActivity.this);
                Application.trackAction("Click", "SelectOs");
                DeviceUtil.hideSoftKeyboard(ExpenseActivity.this);
                Intent intent = new Intent(ExpenseActivity.this, SolicitacoesActivity.class);
                intent.putExtra(Configurations.EXTRA_SELECT_ITEM, true);
                startActivityForResult(intent, Configurations.REQUEST_CODE_SOLICITACAO);
                overridePendingTransition(R.anim.bottom_up_in, R.anim.stay_stopped);
            }
        });

        // Only mirrors the switch into isRefundable. The expense itself is updated in
        // captureExpenseData.
        switchRefundable.setTintColor(Color.parseColor(dataHelper.getCorAgencia()));
        switchRefundable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRefundable = isChecked;
            }
        });

        switchCorporate.setTintColor(Color.parseColor(dataHelper.getCorAgencia()));
        switchCorporate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reloads lists only on a real change. setChecked calls from setupViewSelectedData
                // and checkViewsVisibility also reach this listener, so an unchanged value must
                // not rebuild the adapters.
                if (isCorporate != isChecked) {
                    isCorporate = isChecked;
                    loadCorporateData();
                    setupViewsData();
                }
            }
        });
    }

    private void showBottomSheetDialog() {
        // If the helper reports no write permission, no sheet is shown and the user must tap
        // again.
        if (!PermissionsHelper.canWriteFiles(this, Configurations.REQUEST_CHECK_WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            return;
        }

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_layout);

        LinearLayout qrCode = bottomSheetDialog.findViewById(R.id.qrcode);
        LinearLayout files = bottomSheetDialog.findViewById(R.id.files);
        LinearLayout gallery = bottomSheetDialog.findViewById(R.id.gallery);
        LinearLayout camera = bottomSheetDialog.findViewById(R.id.camera);
        LinearLayout cancel = bottomSheetDialog.findViewById(R.id.cancel);

        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("android/expense/new/selectFile");
                dispatchSelectPicture();
                bottomSheetDialog.cancel();
            }
        });

        // The gallery option is hidden when no unattached receipt is stored.
        int visibility = availableReceipts.size() > 0 ? View.VISIBLE : View.GONE;
        gallery.setVisibility(visibility);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("android/expense/new/selectReceipt");
                selectReceiptToAttach();
                bottomSheetDialog.cancel();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("android/expense/new/takePicture");
                dispatchTakePictureIntent();
                bottomSheetDialog.cancel();
            }
        });

        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("android/expense/new/scanNfQrCode");
                // Each option cancels the sheet after starting its action; every action clears
                // canCheckViewsVisibility itself.
                scanQrCode();
                bottomSheetDialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });

        bottomSheetDialog.show();

    }

    private void checkViewsVisibility(boolean isOnline) {
        // The corporate switch row shows only for a logged-in user. The OS field shows only when
        // that user is in corporate mode.
        if (isUsuarioLogado) {
            viewCorporate.setVisibility(View.VISIBLE);
            if (this.isCorporate) {
                textViewOs.setVisibility(View.VISIBLE);
            } else {
                textViewOs.setVisibility(View.GONE);
            }
        } else {
            textViewOs.setVisibility(View.GONE);
            viewCorporate.setVisibility(View.GONE);
        }
        // An expense opened from an OS is always corporate, so the switch is forced on and
        // disabled.
        if (nroSol > -1) {
            switchCorporate.setChecked(true);
            switchCorporate.setEnabled(false);
        }
        // Offline, a synced corporate expense becomes read-only. Inputs and click handlers are
        // removed and the save button hidden. Nothing re-enables them within this activity.
        if (!isOnline && isUsuarioLogado && !isNewExpense && expense != null && expense.isCorporate() && expense.isSync()) {
            editTextValue.setEnabled(false);
            autoCompleteTextViewCurrency.setEnabled(false);
            textViewDate.setOnClickListener(null);
            switchCorporate.setEnabled(false);
            textViewOs.setOnClickListener(null);
            spinnerCategory.setEnabled(false);
            switchRefundable.setEnabled(false);
            editTextDescription.setEnabled(false);
            fab.setVisibility(View.GONE);
        }
    }

    private void setupViewsData() {
        this.setCurrencyView(currencies);
        this.setCategoryView(categories);
        // When called from onCreate the menu may not exist yet. onCreateOptionsMenu then sets the
        // sync item itself.
        if (menu != null && menu.findItem(R.id.action_sync) != null) {
            menu.findItem(R.id.action_sync).setVisible(canSyncExpense);
        }
    }

    private void setupViewSelectedData() {
        // Copies the expense and the seeded fields into the views. Running it again replaces
        // anything typed but not yet captured.
        spinnerCategory.setSelection(selectedCategoryIndex);
        textViewDate.setText(FormatterUtil.formatDate(selectedDate.getTimeInMillis()));
        autoCompleteTextViewCurrency.setText(expense.getCurrency());
        if (expense.getNroSol() > 0) {
            textViewOs.setText("OS - " + expense.getNroSol());
        }
        this.editTextValue.setText(FormatterUtil.formatCurrency(expense.getValue()));
        if (expense.getInvoiceNumber() != null) {
            editTextFiscalNumber.setText(String.valueOf(expense.getInvoiceNumber()));
        }
        editTextDescription.setText(expense.getDescription());
        switchRefundable.setChecked(expense.isRefundable());
        switchCorporate.setChecked(expense.isCorporate());
        if (isNewExpense) {
            toolbar.setTitle(R.string.screen_label_expense_new);
        } else {
            toolbar.setTitle(R.string.screen_label_expense);
        }
        String[] fileExtensions = {".png", ".jpg", ".gif", ".jpeg"};
        // The metadata button's visibility changes only for an image receipt whose extension
        // matches one of the lowercase entries exactly, so ".JPG" does not count. It also needs
        // listed documents and the GIADIG policy with the permission flag.
        if (expense.getReceiptPicture() != null && Arrays.asList(fileExtensions).contains(expense.getReceiptPicture().getExtension()) && receiptDocumentsList.size() > 0) {
            if (dataHelper.getPolitics().stream().anyMatch(s -> s.contains("GIADIG")) && dataHelper.getPermiteGiadig()) {
                metaDadosButton.setVisibility(View.VISIBLE);
            } else {
                metaDadosButton.setVisibility(View.GONE);
            }
        }
    }

    public void setupExpense() {
        if (expense == null) {
            expense = new Expense();
        }
        if (isNewExpense) {
            // A new expense takes the screen's flags. Its currency is the user's default currency
            // when corporate and the device locale's currency otherwise.
            expense.setCorporate(isCorporate);
            expense.setRefundable(isRefundable);
            if (isCorporate) {
                expense.setCurrency(dataHelper.getMoedaPadrao());
            } else {
                // java.util.Currency.getInstance(Locale) throws IllegalArgumentException when the
                // default locale has no supported country.
                expense.setCurrency(java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode());
            }

            if (nroSol > -1) {
                expense.setNroSol(nroSol);
            }
        }

        // From here on the screen's flags follow the expense, which matters when editing an
        // existing one.
        isCorporate = expense.isCorporate();
        isRefundable = expense.isRefundable();

        // Receipts already attached to this expense's guid, newest first. This list is shared with
        // the adapter and with all save paths.
        receiptDocumentsList = ExpenseDatabase.getInstance(this).selectWhere(new ReceiptPicture(), "COL_IS_ATTACHED=? AND COL_EXPENSE_GUID=?", new String[]{"1", expense.getGuid()}, "COL_DATE desc");
        // A receipt handed in by the receipt viewer joins the documents saved with the expense.
        if (hasReceipt) receiptDocumentsList.add((ReceiptPicture) getIntent().getExtras().get(Configurations.EXTRA_RECEIPT));
        documentsAdapter = new AttachAdapter(receiptDocumentsList, this, this);
        recyclerViewExpense.setAdapter(documentsAdapter);

        // The date starts from the expense. The auto-fill fields start from what was stored
        // before, so re-saving without a new scan keeps them.
        selectedDate.setTimeInMillis(expense.getDate());
        dateAutoComplete = expense.getDateAutoComplete();
        invoiceNumberAutoComplete = expense.getInvoiceNumberAutoComplete();
        valueAutoComplete = expense.getValueAutoComplete();

        if (expense.getVendor() != null) {
            selectedVendor = expense.getVendor();
        }
        if (expense.getPaymentMethod() != null) {
            // indexOf returns -1 when the method is absent, and adding one turns that into 0, the
            // hint position. A match at index 0 becomes position 1.
            this.selectedPaymentMethodIndex = paymentMethods.indexOf(expense.getPaymentMethod()) + 1;
        }
        if (expense.getCategory() != null) {
            selectedCategoryIndex = categories.indexOf(expense.getCategory()) + 1;
        }
    }

    public void loadCategoriesList(String userId) {
        if (userId != null && userId.length() > 0) {
            // Both queries sort by COL_NAME. That order, shifted by the hint row, is what
            // captureExpenseData indexes into when it reads the spinner.
            categories = ExpenseDatabase.getInstance(this).selectWhere(new Category(), "COL_USER_ID=? AND COL_CATEGORIA_ID <> 4", new String[]{userId}, "COL_NAME");
        } else {
            categories = ExpenseDatabase.getInstance(this).selectWhere(new Category(), "COL_USER_ID=? AND COL_GUID <> 14", new String[]{""}, "COL_NAME");
        }
    }

    public void loadCurrencies(String userId) {
        // The result is the set isExpenseValid checks a corporate expense's currency against.
        currencies = ExpenseDatabase.getInstance(this).selectWhere(new Currency(), "COL_USER_ID=?", new String[]{userId});
    }

    public void setCategoryView(List<Category> categories) {
        ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<>(ExpenseActivity.this, R.layout.support_simple_spinner_dropdown_item, StringUtils.parseListString(categories));
        // Inserts the hint at position 0, which is why every category position is offset by one.
        categoriesAdapter.insert(getString(R.string.expense_input_hint), 0);
        spinnerCategory.setAdapter(categoriesAdapter);
    }

    public void setCurrencyView(List<Currency> currencies) {
        ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<>(ExpenseActivity.this, R.layout.support_simple_spinner_dropdown_item, StringUtils.parseListString(currencies));
        autoCompleteTextViewCurrency.setAdapter(currenciesAdapter);
    }

    /**
     * Opens on the given time. Both callbacks write into a private Calendar and commit to
     * selectedDate only when the date is not in the future.
     */
    public void showDatePicker(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // A future date shows a toast and leaves selectedDate and the label unchanged.
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    Toast.makeText(ExpenseActivity.this, getString(R.string.message_invalid_data), Toast.LENGTH_SHORT).show();
                } else {
                    selectedDate.setTimeInMillis(calendar.getTimeInMillis());
                    textViewDate.setText(FormatterUtil.formatDate(selectedDate.getTimeInMillis()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Each change in the picker is applied straight away, with the same future-date check, and
        // the dialog then closes. One tap on a day is enough.
        datePickerDialog.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                MonthAdapter.CalendarDay calendarDay = datePickerDialog.getSelectedDay();
                calendar.set(Calendar.YEAR, calendarDay.getYear());
                calendar.set(Calendar.MONTH, calendarDay.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, calendarDay.getDay());
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    Toast.makeText(ExpenseActivity.this, getString(R.string.message_invalid_data), Toast.LENGTH_SHORT).show();
                } else {
                    selectedDate.setTimeInMillis(calendar.getTimeInMillis());
                    textViewDate.setText(FormatterUtil.formatDate(selectedDate.getTimeInMillis()));
                }
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show(getFragmentManager(), "datePicker");
    }

    private void showDeleteExpenseDialog() {
        AlertDialog removeExpenseDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_msg_expense_delete)).create();
        // A null listener on cancel just closes the dialog. Only the positive button deletes.
        removeExpenseDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);
        removeExpenseDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.label_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteExpense();
            }
        });

        removeExpenseDialog.show();
    }

    /**
     * Needs a camera app. If none resolves the intent, nothing happens and no file is created.
     */
    public void dispatchTakePictureIntent() {
        canCheckViewsVisibility = false;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // Replaces the process VM policy with an empty one, so no VM-policy checks run for
                // the rest of the process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                String photoName = UUID.randomUUID().toString();
                File photo = FilesUtil.createFile(photoName, ".jpg");
                mCurrentPhotoPath = photo.getAbsolutePath();
                mCurrentPhotoName = photoName;

                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared for the app. The camera app writes the photo through this URI.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(takePictureIntent, Configurations.REQUEST_CODE_TAKE_PICTURE);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.error_msg_file_picture_create), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void dispatchSelectPicture() {
        canCheckViewsVisibility = false;
        Intent intent = new Intent();
        String[] mimetypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "text/plain",
                "application/pdf",
                "text/xml",
                "image/*"};
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select)), Configurations.REQUEST_CODE_SELECT_FILE);
    }

    public void selectReceiptToAttach() {
        canCheckViewsVisibility = false;
        Intent intent = new Intent(ExpenseActivity.this, ReceiptSelectActivity.class);
        intent.putExtra(Configurations.EXTRA_TITLE, getString(R.string.screen_label_expense_select));
        // Sends the full list of unattached receipts. The choice comes back in
        // EXTRA_SELECTED_ITEM.
        intent.putExtra(Configurations.EXTRA_ITEMS, availableReceipts);
        startActivityForResult(intent, Configurations.REQUEST_CODE_SELECT_LIST_ITEM);
        overridePendingTransition(R.anim.bottom_up_in, R.anim.stay_stopped);
    }

    public void addReceiptPicture(final ReceiptPicture receiptPicture) {
        // Worker threads call this, so the adapter change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                documentsAdapter.addItem(receiptPicture);
            }
        });
    }

    private void processTakePicture() {
        canCheckViewsVisibility = false;
        // Builds the receipt from the name chosen in dispatchTakePictureIntent, restored after
        // recreation if needed, always as a .jpg.
        final ReceiptPicture receiptPicture = new ReceiptPicture(mCurrentPhotoName, ".jpg");
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_receipt_process), true);
        ringProgressDialog.setCancelable(false);
        // File work and bitmap decoding run on a worker thread. View changes are posted back with
        // runOnUiThread. The progress dialog stays up until OCR finishes, reading the image fails
        // or there is no image.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The receipt is listed before decoding, so it shows even when recognition later
                // fails.
                addReceiptPicture(receiptPicture);
                verifyAttachValid();
                try {
                    // Without a URI there is nothing to decode. The dialog closes and a toast
                    // reports the failed capture.
                    if (imageUri != null && imageUri.toString().length() > 0) {
                        Bitmap bitmap = BitmapsUtil.getBitmapFromContentUri(getContentResolver(), imageUri);
                        processBitmap(bitmap).addOnCompleteListener(new OnCompleteListener<Text>() {
                            @Override
                            public void onComplete(Task<Text> task) {
                                ringProgressDialog.dismiss();
                                receiptPicture.setIsattached(true);
                            }
                        });
                        // Rebuilds the path from the storage folder and photo name, then fixes the
                        // file's rotation. OCR already decoded its own bitmap from the URI.
                        mCurrentPhotoPath = Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + mCurrentPhotoName + ".jpg";
                        BitmapsUtil.correctImageRotation(mCurrentPhotoPath);
                    } else {
                        ringProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ExpenseActivity.this, getString(R.string.error_msg_take_picture_create), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Shows the metadata button after any capture when the GIADIG policy and
                    // permission allow it.
                    if (dataHelper.getPolitics().stream().anyMatch(s -> s.contains("GIADIG")) && dataHelper.getPermiteGiadig()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                metaDadosButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                } catch (IOException e) {
                    ringProgressDialog.dismiss();
                }
            }
        });
        thread.start();
    }

    private void processSelectPicture(final Intent data) {

        // Only content URIs whose text contains "image" are processed. Anything else, such as a
        // document, gets a dialog saying it cannot be used.
        if (!data.getData().toString().contains("image") && !data.getData().toString().contains("images")) {
            onlyImageAvailableDialog();
        } else {
            canCheckViewsVisibility = false;
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_receipt_process), true);
            ringProgressDialog.setCancelable(false);
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Uri pictureUri = data.getData();
                    String type = "";
                    // The copy gets a new UUID name, so selecting the same file twice yields two
                    // separate receipts.
                    mCurrentPhotoName = UUID.randomUUID().toString();
                    if (pictureUri != null) {
                        try {
                            type = FilesUtil.getMimeType(ExpenseActivity.this, pictureUri);
                            String absolutePath = FilesUtil.getAbsolutePath(pictureUri, ExpenseActivity.this);
                            // The extension is the text after the last dot of the resolved path.
                            // Example: "/storage/x/IMG_1.jpeg" gives ".jpeg", which also becomes
                            // the receipt's extension.
                            final String extension = "." + absolutePath.split("[.]")[absolutePath.split("[.]").length - 1];
                            mCurrentPhotoPath = Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + mCurrentPhotoName + extension;
                            File file = new File(mCurrentPhotoPath);
                            FilesUtil.copy(getBaseContext(), pictureUri, file);

                            // Only images get their rotation fixed and may show the metadata
                            // button. Other types hide it.
                            if (type.contains("image")) {
                                BitmapsUtil.correctImageRotation(mCurrentPhotoPath);
                                if (dataHelper.getPolitics().stream().anyMatch(s -> s.contains("GIADIG")) && dataHelper.getPermiteGiadig()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            metaDadosButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        metaDadosButton.setVisibility(View.GONE);
                                    }
                                });
                            }
                            ReceiptPicture receiptPicture = new ReceiptPicture(mCurrentPhotoName, extension);
                            receiptPicture.setIsattached(true);
                            addReceiptPicture(receiptPicture);
                            verifyAttachValid();

                        } catch (IOException e) {
                            // A failed copy leaves no receipt attached. Processing continues with
                            // whatever type was read before the failure.
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Non-images, and cases where the MIME type could not be read and stayed
                        // empty, skip OCR and close the dialog at once.
                        if (type.contains("image")) {
                            Bitmap bitmap = BitmapsUtil.getBitmapFromContentUri(getContentResolver(), pictureUri);
                            processBitmap(bitmap).addOnCompleteListener(new OnCompleteListener<Text>() {
                                @Override
                                public void onComplete(Task<Text> task) {
                                    ringProgressDialog.dismiss();
                                }
                            });
                        } else {
                            ringProgressDialog.dismiss();
                        }

                    } catch (IOException e) {
                        ringProgressDialog.dismiss();
                    }
                }
            });
            thread.start();
        }
    }

    private Task<Text> processBitmap(Bitmap bitmap) {
        // The bitmap is passed with rotation 0, so the recognizer reads it as decoded.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        Task<Text> result = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(inputImage).addOnSuccessListener(new OnSuccessListener<Text>() {
            @Override
            public void onSuccess(Text text) {
                // Matches six space-separated groups of four digits in a line, the visible form of
                // a printed invoice key.
                Pattern regexCodigoNotaFiscalSemHifen = Pattern.compile("[0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4}");
                String codigoNotaFiscal = null, linhaAnterior = "";
                Double valorTotal = null;
                Rect rectAreaConta = null;
                int indexBlockIteracao = -1, indexLineIteracao = -1;
                LocalDateTime data = null;
                // Walks every block and line. The date, total and key are each taken from the
                // first place they are found, except the total, which later label lines overwrite.
                for (int i = 0; i < text.getTextBlocks().size(); i++) {
                    Text.TextBlock block = text.getTextBlocks().get(i);
                    for (int j = 0; j < block.getLines().size(); j++) {
                        Text.Line blockLine = block.getLines().get(j);
                        String palavraAcumulada = "";
                        int indexElement = 0;
                        for (Text.Element element : blockLine.getElements()) {
                            palavraAcumulada += element.getText();
                            // Date parsing needs java.time, so below API 26 no date is read. Once
                            // a date is found, later elements are not tried.
                            if (data == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HHmmss");
                                List<String> textPossibleDate = new ArrayList<>();
                                textPossibleDate.add(palavraAcumulada);
                                int sizeLine = blockLine.getElements().size();
                                // Tries two candidates: the text accumulated so far on the line,
                                // and the current element joined to the next one. At the last
                                // element the next index is clamped, so that element is joined to
                                // itself.
                                textPossibleDate.add(blockLine.getElements().get(indexElement).getText() + " " + blockLine.getElements().get(Math.min(indexElement + 1, sizeLine - 1)).getText());
                                for (String possibleDate : textPossibleDate) {
                                    try {
                                        // Dashes become spaces and colons are dropped. Example:
                                        // "12/03/2023 - 14:05:30" becomes "12/03/2023 140530",
                                        // which fits "dd/MM/yyyy HHmmss".
                                        data = LocalDateTime.parse(possibleDate.replace(" - ", " ").replace('-', ' ').replace(":", ""), dateFormatter);
                                        break;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Checked after each element, so a total label is found as soon as the
                            // accumulated words resemble it. The line's shape and position are
                            // then remembered for the fallbacks below.
                            if (containsTotal(palavraAcumulada)) {
                                rectAreaConta = expandirBoundingBox(Objects.requireNonNull(blockLine.getCornerPoints()), inputImage.getWidth());
                                indexBlockIteracao = i;
                                indexLineIteracao = j;
                                try {
                                    // Takes the value from the last element of the label's line
                                    // with the comma as decimal point. Example: "VALOR TOTAL
                                    // 45,90" gives 45.9. A non-numeric last element leaves the
                                    // value null.
                                    valorTotal = Double.parseDouble(blockLine.getElements().get(blockLine.getElements().size() - 1).getText().replace(',', '.'));
                                } catch (Exception ignored) {
                                }
                            }
                            palavraAcumulada += " ";
                            indexElement++;
                        }
                        // A line with the pattern and exactly 44 characters once spaces are
                        // removed must also pass ValidatorUtils to become the key. Otherwise it is
                        // kept as linhaAnterior for joining with a following line.
                        Matcher matcherCodigoNotaFiscalSemHifen = regexCodigoNotaFiscalSemHifen.matcher(blockLine.getText());
                        if (matcherCodigoNotaFiscalSemHifen.find()) {
                            if (StringUtils.removeSpaces(blockLine.getText()).length() == 44) {

                                if (ValidatorUtils.isCodigoNotaFiscal(blockLine.getText())) {
                                    codigoNotaFiscal = StringUtils.removeSpaces(blockLine.getText());
                                }
                            } else {
                                linhaAnterior = blockLine.getText();
                            }
                        }

                        // the invoice key may be split across two consecutive lines
                        if (linhaAnterior.length() > 0 && codigoNotaFiscal == null) {
                            if (ValidatorUtils.isCodigoNotaFiscal(linhaAnterior + blockLine.getText())) {
                                codigoNotaFiscal = StringUtils.removeSpaces(linhaAnterior + blockLine.getText());
                            }
                        }


                    }
                    // Runs after each block while a label has been seen but no value parsed,
                    // covering labels whose amount sits elsewhere.
                    if (valorTotal == null && rectAreaConta != null) {
                        // First looks at the same line index in the next block, where a value
                        // column often lands. Dots are removed as thousands separators: "1.234,56"
                        // becomes 1234.56.
                        if (indexBlockIteracao != -1 && indexBlockIteracao + 1 <= text.getTextBlocks().size() - 1 && indexLineIteracao < text.getTextBlocks().get(indexBlockIteracao + 1).getLines().size()) {
                            Text.Line line = text.getTextBlocks().get(indexBlockIteracao + 1).getLines().get(indexLineIteracao);
                            try {
                                valorTotal = Double.parseDouble(line.getText().replace(".", "").replace(',', '.'));
                            } catch (Exception ignored) {
                            }
                        }
                        // Then any line of the current block whose centre falls in the widened
                        // label rectangle is parsed. Each one that parses overwrites the value.
                        for (Text.Line line : block.getLines()) {
                            if (rectAreaConta.contains(line.getBoundingBox().centerX(), line.getBoundingBox().centerY())) {
                                try {
                                    valorTotal = Double.parseDouble(line.getText().replace(".", "").replace(" ", "").replace(',', '.'));
                                } catch (Exception ignored) {
                                }

                            }
                        }
                    }
                }
                // Dates from 2020 or earlier are ignored. An accepted date is read as São Paulo
                // local time, and isDateValid lets captureExpenseData keep it as the auto-filled
                // date.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (data != null && data.getYear() > 2020) {
                        ZonedDateTime zonedDateTime = data.atZone(ZoneId.of("America/Sao_Paulo"));
                        selectedDate.setTimeInMillis(zonedDateTime.toInstant().toEpochMilli());
                        textViewDate.setText(FormatterUtil.formatDate(selectedDate.getTimeInMillis()));
                        dateAutoComplete = zonedDateTime.toInstant().toEpochMilli();
                        isDateValid = true;
                    }
                }

                // Only amounts with at most two decimals are used. Example: 45.9 gives "9" after
                // the dot and passes; 45.899 gives "899" and is dropped.
                if (valorTotal != null && valorTotal.toString().split("\\.")[1].length() <= 2) {
                    // The amount goes through the same currency formatter the value field shows
                    // and is parsed back, so the stored number comes from the displayed text.
                    expense.setValue(NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(valorTotal)));
                    valueAutoComplete = NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(valorTotal));
                    expense.setValueAutoComplete(NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(valorTotal)));
                    editTextValue.setText(FormatterUtil.formatCurrency(valorTotal));
                }
                if (codigoNotaFiscal != null) {
                    expense.setInvoiceNumber(codigoNotaFiscal);
                    invoiceNumberAutoComplete = codigoNotaFiscal;
                    expense.setInvoiceNumberAutoComplete(codigoNotaFiscal);
                    editTextFiscalNumber.setText(codigoNotaFiscal);
                }
                // This listener runs on the main thread, as Task listeners without an executor do,
                // so setting view text here is allowed.
                mensagemPreenchimentoAutomatico(valorTotal != null, data != null, codigoNotaFiscal != null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A recognition failure is only logged. The caller's completion listener still
                // closes the progress dialog.
                Log.w("OCR", e.getMessage(), e);
            }
        });
        return result;
    }

    /**
     * Extends the line's top edge to the right by the image width and keeps the line's height.
     * Example: corners (100,200),(300,210),(300,240) with width 1000 give slope 0.05, offset 195,
     * finalX 1300, finalY 260, so Rect(100,200,1300,290).
     */
    private Rect expandirBoundingBox(Point[] cornerPoints, int larguraImage) {
        double slope = (cornerPoints[1].y - cornerPoints[0].y) / ((cornerPoints[1].x - cornerPoints[0].x) * 1.0);
        double offset = cornerPoints[0].y - (cornerPoints[0].x * slope);
        double finalX = cornerPoints[1].x + larguraImage;
        double finalY = slope * finalX + offset;
        return new Rect(cornerPoints[0].x, cornerPoints[0].y, (int) finalX, (int) finalY + (cornerPoints[2].y - cornerPoints[1].y));
    }

    private void onlyImageAvailableDialog() {
        AlertDialog onlyImageDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.pdf_unavailable_error)).create();
        onlyImageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);

        onlyImageDialog.show();
    }

    /**
     * Compares the upper-cased text with each known label and returns true once
     * StringUtils.similarity reaches 0.75. An exact spelling is therefore not required.
     */
    private boolean containsTotal(String palavra) {
        List<String> totais = new ArrayList<>();
        totais.add("VALOR TOTAL");
        totais.add("VALOR A PAGAR");
        totais.add("TOTAL $");
        totais.add("TOTAL S");
        totais.add("1014L R$");
        totais.add("1014L RS");
        totais.add("VALOR 1014L");
        totais.add("V4L0R 1014L");
        for (String total : totais) {
            double similarity = StringUtils.similarity(palavra.toUpperCase(), total);
            if (similarity >= 0.75) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set only when OCR accepts a date. captureExpenseData otherwise stores the current time as
     * the auto-filled date.
     */
    private boolean isDateValid = false;

    private void processSelectPictureList(Intent data) {
        // The chosen stored receipt joins the list and is marked attached. A null extra is
        // ignored.
        ReceiptPicture receiptPicture = (ReceiptPicture) data.getExtras().get(Configurations.EXTRA_SELECTED_ITEM);
        if (receiptPicture != null) {
            addReceiptPicture(receiptPicture);
            receiptPicture.setIsattached(true);
            verifyAttachValid();

        }
    }

    private void processSelectedPlace(Intent data) {
        // Applied only while the metadata sheet's location field exists. The place becomes the
        // vendor and supplies the coordinates that sheet saves.
        Place place = Autocomplete.getPlaceFromIntent(data);
        if (place != null && location != null) {
            selectedVendor = PlacesManager.getInstance().transformToVendor(place);
            location.setText(selectedVendor.getName());
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            currentAddress = selectedVendor.getAddress();
        }
    }

    private void processSelectedOs(Intent data) {
        // The chosen OS updates the label and nroSol. Categories are then refreshed for that OS
        // from the server.
        Solicitacao solicitacao = (Solicitacao) data.getExtras().get(Configurations.EXTRA_SELECTED_ITEM);
        if (solicitacao != null) {
            selectedSolicitacao = solicitacao;
            textViewOs.setText("OS - " + selectedSolicitacao.getNroSolic());
            nroSol = selectedSolicitacao.getNroSolic();
            getCategories();
        }
    }


    private void processQrCode(Intent data) {
        // QrCodeHandle parses the string extra "nfQrCode". A null model or a missing date is
        // reported as a QR code error and nothing is filled.
        QrCodeModel qrCodeModel = qrCodeHandle.processQrCode(data.getStringExtra("nfQrCode"));

        if (qrCodeModel == null || qrCodeModel.getData() == null) {
            Toast.makeText(ExpenseActivity.this, getString(R.string.qr_code_error), Toast.LENGTH_LONG).show();
        } else {
            if (qrCodeModel.getValor() != null) {
                expense.setValue(NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(qrCodeModel.getValor())));
                expense.setValueAutoComplete(NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(qrCodeModel.getValor())));
                valueAutoComplete = NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(qrCodeModel.getValor()));
                editTextValue.setText(FormatterUtil.formatCurrency(qrCodeModel.getValor()));
            }
            if (qrCodeModel.getNumeroNota() != null) {
                expense.setInvoiceNumber(qrCodeModel.getNumeroNota());
                expense.setInvoiceNumberAutoComplete(qrCodeModel.getNumeroNota());
                invoiceNumberAutoComplete = qrCodeModel.getNumeroNota();
                editTextFiscalNumber.setText(qrCodeModel.getNumeroNota());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && qrCodeModel.getData() != null) {
                ZonedDateTime zonedDateTime = qrCodeModel.getData().atZone(ZoneId.of("America/Sao_Paulo"));
                selectedDate.setTimeInMillis(zonedDateTime.toInstant().toEpochMilli());
                textViewDate.setText(FormatterUtil.formatDate(selectedDate.getTimeInMillis()));
                dateAutoComplete = zonedDateTime.toInstant().toEpochMilli();
            }
            mensagemPreenchimentoAutomatico(qrCodeModel.getValor() != null, qrCodeModel.getData() != null, qrCodeModel.getNumeroNota() != null);
        }
    }

    /**
     * Joins the filled field names in Portuguese list form. Example: three fields give "A, B e C",
     * two give "A e B", one gives "A". The result is followed by the finish message. Nothing is
     * shown when no field was filled.
     */
    public void mensagemPreenchimentoAutomatico(boolean valor, boolean data, boolean numeroNota) {
        List<String> campos = new ArrayList<>();
        String mensagem = "";
        if (valor || data || numeroNota) {
            if (valor) {
                campos.add(getString(R.string.campo_valor));
            }
            if (data) {
                campos.add(getString(R.string.campo_data));
            }
            if (numeroNota) {
                campos.add(getString(R.string.campo_numero_nota));
            }
            for (int i = 0; i < campos.size(); i++) {
                if (i == campos.size() - 1 && i > 0) {
                    mensagem += " e ";
                }
                mensagem += campos.get(i);
                if (i < campos.size() - 2) {
                    mensagem += ", ";
                }
            }
            mensagem += " " + getString(R.string.message_finish_scan_nf);
            Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread because worker threads call it. An empty list also hides the metadata
     * button, since there is no image to describe.
     */
    public void verifyAttachValid() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receiptDocumentsList.size() > 0) {
                    attachFile.setVisibility(View.GONE);
                } else {
                    attachFile.setVisibility(View.VISIBLE);
                    metaDadosButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public void deleteExpense() {
        // Status 1 leaves the screen open. Any other status finishes with EXTRA_DELETED so the
        // caller can drop the expense.
        expenseManager.delete(expense, this, new Manager.Callback() {
            @Override
            public void onComplete(int statusCode, Bundle data) {
                if (statusCode == 1) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra(Configurations.EXTRA_DELETED, true);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Copies every view and screen field into the same expense object held by the activity and
     * returns it. All save paths read from this result.
     */
    public Expense captureExpenseData() {
        if (expense == null) {
            expense = new Expense();
        }
        this.expense.setValue(NumbersUtil.parseDoubleString(this.editTextValue.getText().toString()));
        this.expense.setDescription(editTextDescription.getText().toString());
        this.expense.setCurrency(autoCompleteTextViewCurrency.getText().toString());
        this.expense.setDate(selectedDate.getTimeInMillis());
        // The OCR date is kept only when isDateValid is set. Otherwise the current time is
        // recorded as the auto-fill date.
        if (isDateValid) {
            this.expense.setDateAutoComplete(dateAutoComplete);
        } else {
            this.expense.setDateAutoComplete(Calendar.getInstance().getTimeInMillis());
        }
        expense.setRefundable(switchRefundable.isChecked());
        expense.setCorporate(switchCorporate.isChecked());
        expense.setValueAutoComplete(NumbersUtil.parseDoubleString(FormatterUtil.formatCurrency(valueAutoComplete)));
        expense.setInvoiceNumberAutoComplete(invoiceNumberAutoComplete);
        expense.setInvoiceNumber(editTextFiscalNumber.getText().toString());
        if (expense.isCorporate()) {
            expense.setUserId(dataHelper.getLogin());
        }
        if (nroSol > 0) {
            expense.setNroSol(nroSol);
        }
        // Position 0 is the hint and clears the category. Example: position 3 maps to categories
        // index 2.
        if (spinnerCategory.getSelectedItemPosition() > 0) {
            expense.setCategory(categories.get(spinnerCategory.getSelectedItemPosition() - 1));
        } else {
            expense.setCategory(null);
        }
        // An address seen by the location receiver is inserted and linked only when the expense
        // has none yet.
        if (currentAddress != null && expense.getAddress() == null) {
            ExpenseDatabase.getInstance(this).insert(currentAddress);
            expense.setAddress(currentAddress);
        }

        // A vendor name must have at least two characters. The vendor and its address are inserted
        // only when no row with the vendor's guid exists, though the expense always links to it.
        if (selectedVendor != null && selectedVendor.getName() != null) {
            if (selectedVendor.getName().length() > 1) {
                Vendor storedVendor = ExpenseDatabase.getInstance(this).selectFirstWhere(selectedVendor, "COL_GUID=?", new String[]{selectedVendor.getGuid()});
                expense.setVendor(selectedVendor);
                if (storedVendor == null) {
                    ExpenseDatabase.getInstance(this).insert(selectedVendor);
                    if (selectedVendor.getAddress() != null) {
                        ExpenseDatabase.getInstance(this).insert(selectedVendor.getAddress());
                    }
                }
            }
        }
        return expense;
    }

    /**
     * Checks in order and stops at the first failure with its own toast. Callers abort their save
     * when this returns false.
     */
    public boolean isExpenseValid(Expense expense) {
        if (expense == null) {
            Toast.makeText(this, getString(R.string.error_msg_expense_null), Toast.LENGTH_SHORT).show();
            return false;

        }

        if (expense.getGuid() == null) {
            Toast.makeText(this, getString(R.string.error_msg_expense_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (expense.getValue() <= 0) {
            Toast.makeText(this, getString(R.string.error_msg_expense_value), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (expense.getCurrency() == null || expense.getCurrency().length() < 3) {
            Toast.makeText(this, getString(R.string.error_msg_expense_currency), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Any of the three timestamps at 0 fails, including the creation and alteration dates that
        // the form never edits.
        if (expense.getDate() == 0 || expense.getAlterDate() == 0 || expense.getCreationDate() == 0) {
            Toast.makeText(this, getString(R.string.error_msg_expense_date), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (expense.getDescription().length() < 5 || expense.getDescription().length() > 255) {
            Toast.makeText(this, getString(R.string.message_enter_description), Toast.LENGTH_SHORT).show();
            return false;
        }
        String[] fileExtensions = {".png", ".jpg", ".gif", ".jpeg"};
        // An image receipt under the GIADIG policy needs all four metadata fields. These are
        // filled through onOpenMetaDadosDialog, and a dialog points the user there.
        if (expense.getReceiptPicture() != null && Arrays.asList(fileExtensions).contains(expense.getReceiptPicture().getExtension()) && receiptDocumentsList.size() > 0 && dataHelper.getPolitics().stream().anyMatch(s -> s.contains("GIADIG")) && dataHelper.getPermiteGiadig() && (expense.getIssuer() == null || expense.getSubject() == null || expense.getLocation() == null || expense.getDocumentType() == null)) {
            showErrorGiadigDialog();
            return false;
        }
        // Corporate expenses also need a category with a guid of at least three characters, a
        // currency from the loaded list, and a receipt when the category makes one mandatory.
        if (expense.isCorporate()) {
            if (expense.getCategory() == null || expense.getCategory().getGuid() == null || expense.getCategory().getGuid().length() < 3) {
                Toast.makeText(this, getString(R.string.message_enter_category), Toast.LENGTH_SHORT).show();
                return false;
            }
            Currency newCurrency = new Currency(expense.getCurrency());
            // Relies on Currency equality, so the typed code must match an entry loaded for the
            // login.
            if (!currencies.contains(newCurrency)) {
                Toast.makeText(this, getString(R.string.error_msg_expense_currency_invalid), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (expense.getCategory() != null && expense.getCategory().getComprovanteObrigatorio()) {
                if (receiptDocumentsList.size() == 0) {
                    Toast.makeText(this, getString(R.string.toast_mandatory_receipt), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    private void showErrorGiadigDialog() {
        AlertDialog notifyGiadigDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.warning_save_expense)).create();
        notifyGiadigDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyGiadigDialog.dismiss();
            }
        });
        notifyGiadigDialog.show();
    }

    /**
     * Receipts are saved before validation because isExpenseValid reads
     * expense.getReceiptPicture() for the GIADIG check. Each listed receipt takes the expense's
     * description and guid, and the last one becomes the expense's receipt.
     */
    public void saveExpense() {
        final Expense expense = captureExpenseData();
        for(int i = 0; i < receiptDocumentsList.size(); i++) {
            ReceiptPicture fotoRecibo = receiptDocumentsList.get(i);
            fotoRecibo.setDescription(expense.getDescription());
            fotoRecibo.setIsattached(true);
            fotoRecibo.setExpenseGuid(expense.getGuid());
            receiptManager.save(fotoRecibo, this, null);
            expense.setReceiptPicture(fotoRecibo);
        }
        if (!isExpenseValid(expense)) {
            return;
        }


        // Stores the corporate flag in DataHelper before the save result is known.
        dataHelper.setExpenseCorporate(expense.isCorporate());
        expenseManager.save(expense, this, new Manager.Callback() {
            @Override
            public void onComplete(int statusCode, Bundle data) {
                if (statusCode == 1) {
                    return;
                }
                Intent result = new Intent();
                // Returns the activity's expense field, which is the same object
                // captureExpenseData filled.
                result.putExtra(Configurations.EXTRA_EXPENSE, ExpenseActivity.this.expense);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Validates first, then rewrites the receipts. The expense's receipt ends as the first listed
     * document.
     */
    private void syncExpense() {
        final Expense expense = captureExpenseData();
        if (!isExpenseValid(expense)) {
            return;
        }
        for (int i = 0; i < receiptDocumentsList.size(); i++) {
            ReceiptPicture fotoRecibo = receiptDocumentsList.get(i);
            fotoRecibo.setDescription(expense.getDescription());
            fotoRecibo.setIsattached(true);
            fotoRecibo.setExpenseGuid(expense.getGuid());
            receiptManager.save(fotoRecibo, this, null);
            // Only a former receipt that left the list is unattached; the listed ones stay attached.
            if (expense.getReceiptPicture() != null && expense.getReceiptPicture().getGuid() != null && !receiptDocumentsList.contains(expense.getReceiptPicture())) {
                expense.getReceiptPicture().setIsattached(false);
                receiptManager.save(expense.getReceiptPicture(), this, null);
            }
            if (receiptDocumentsList.size() > 0) {
                expense.setReceiptPicture(receiptDocumentsList.get(0));
            }
        }

            // The dialog cannot be cancelled, so the user waits for both the local save and the
            // remote sync.
            final ProgressDialog progressDialog = ProgressDialog.show(ExpenseActivity.this, getString(R.string.message_please_wait), getString(R.string.message_synchronizing), true);
            progressDialog.setCancelable(false);
            expenseManager.save(expense, ExpenseActivity.this, new Manager.Callback() {
                @Override
                public void onComplete(int statusCode, Bundle data) {
                    if (statusCode == 1) {
                        progressDialog.dismiss();
                        return;
                    }
                    // The local save comes first. Only when it succeeds is the expense and its
                    // documents sent to the server.
                    expenseManager.syncExpense(expense, receiptDocumentsList, ExpenseActivity.this, new Manager.Callback() {
                        @Override
                        public void onComplete(int statusCode, final Bundle data) {
                            progressDialog.dismiss();
                            if (statusCode == 1) {
                                Toast.makeText(ExpenseActivity.this, getString(R.string.message_internet_fail), Toast.LENGTH_SHORT).show();
                                if(data != null) {
                                    // On a sync failure that carries an error bundle, a crash
                                    // report with the expense's fields is recorded, but only once
                                    // a live connection is confirmed.
                                    NetworkUtils.checkActiveInternetConnection(ExpenseActivity.this, new NetworkUtils.Callback() {
                                        @Override
                                        public void isOnline(boolean online) {
                                            if (online) {
                                                Exception e = (Exception) data.getSerializable("BUNDLE_ERROR");
                                                int statusCode = data.getInt("BUNDLE_STATUS_CODE");
                                                SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd");
                                                FirebaseCrashlytics.getInstance().setCustomKey("Descricao", expense.getDescription());
                                                FirebaseCrashlytics.getInstance().setCustomKey("DataDespesa", sdfDateTime.format(new Date(expense.getDate())));
                                                FirebaseCrashlytics.getInstance().setCustomKey("Valor", expense.getValue());
                                                FirebaseCrashlytics.getInstance().setCustomKey("NumeroNotaFiscal", expense.getInvoiceNumber());
                                                FirebaseCrashlytics.getInstance().setCustomKey("Reembolsado", expense.isRefundable());
                                                FirebaseCrashlytics.getInstance().setCustomKey("Moeda", expense.getCurrency());
                                                FirebaseCrashlytics.getInstance().setCustomKey("Comprovado", expense.isAttached());
                                                FirebaseCrashlytics.getInstance().setCustomKey("Error domain", "SYNC_ERROR");
                                                FirebaseCrashlytics.getInstance().setCustomKey("Error code", statusCode);
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                          }
                                        }
                                    });
                                }

                                return;
                            }
                            Intent result = new Intent();
                            result.putExtra(Configurations.EXTRA_EXPENSE, expense);
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    });
                }
            });

    }

    private void scanQrCode() {
        canCheckViewsVisibility = false;
        Intent intent = new Intent(this, QrCodeNfActivity.class);
        startActivityForResult(intent, Configurations.REQUEST_CODE_QRCODE);
    }

    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used for an expense already on the server. It validates, rewrites the receipts, updates
     * remotely and then saves locally.
     */
    private void updateExpense() {
        final Expense expense = captureExpenseData();
        if (!isExpenseValid(expense)) {
            return;
        }

        for (int i = 0; i < receiptDocumentsList.size(); i++) {
            ReceiptPicture receiptPicture = receiptDocumentsList.get(i);
            receiptPicture.setDescription(expense.getDescription());
            receiptPicture.setIsattached(true);
            receiptPicture.setExpenseGuid(expense.getGuid());
            receiptManager.save(receiptPicture, this, null);
            expense.setReceiptPicture(receiptPicture);          }

        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_synchronizing), true);
        progressDialog.setCancelable(false);

        // The remote update must succeed before the local copy is overwritten. A local failure
        // after that leaves the server already updated.
        expenseManager.updateExpense(expense, ExpenseActivity.this, new Manager.Callback() {
            @Override
            public void onComplete(int statusCode, Bundle data) {
                progressDialog.dismiss();
                if (statusCode == 1) {
                    Toast.makeText(ExpenseActivity.this, getString(R.string.message_internet_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                expenseManager.save(expense, ExpenseActivity.this, new Manager.Callback() {
                    @Override
                    public void onComplete(int statusCode, Bundle data) {
                        if (statusCode == 1) {
                            progressDialog.dismiss();
                            return;
                        }
                        Intent result = new Intent();
                        result.putExtra(Configurations.EXTRA_EXPENSE, expense);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Without internet the current categories stay. Otherwise GetCategoriesTask fetches them for
     * the login and selected OS, and the list is reloaded from the database.
     */
    private void getCategories() {
        if (!DeviceUtil.isInternetAvailable(this)) {
            return;
        }
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_updating_data), true);
        ringProgressDialog.setCancelable(false);
        new GetCategoriesTask(this, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String statusCode, Bundle data) {

                loadCategoriesList(dataHelper.getLogin());
                // The spinner must offer the reloaded list, which captureExpenseData reads by position.
                runOnUiThread(() -> setCategoryView(categories));
                ringProgressDialog.dismiss();
                return null;
            }

        }).execute(new DataHelper(this).getLogin(), String.valueOf(selectedSolicitacao.getNroSolic()));
    }

    /**
     * The sheet cannot be dismissed by tapping outside; only cancel or a complete save closes it.
     * Fields start from the expense's current metadata.
     */
    public void onOpenMetaDadosDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.meta_dados_bottomsheet);
        bottomSheetDialog.setCancelable(false);

        EditText subject = bottomSheetDialog.findViewById(R.id.edit_text_subject);
        subject.setText(expense.getSubject());
        EditText issuer = bottomSheetDialog.findViewById(R.id.edit_text_issuer);
        issuer.setText(expense.getIssuer());
        EditText documentType = bottomSheetDialog.findViewById(R.id.edit_text_document_type);
        TextView cancel = bottomSheetDialog.findViewById(R.id.cancel_metadata_button);
        documentType.setText(expense.getDocumentType());
        // Assigned to the activity field so processSelectedPlace can write the chosen place's name
        // here.
        location = bottomSheetDialog.findViewById(R.id.edit_text_location);
        location.setText(expense.getLocation());

        // Coordinates start from the expense each time the sheet opens. A place picked meanwhile
        // replaces them.
        latitude = expense.getLatitude();
        longitude = expense.getLongitude();

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                canCheckViewsVisibility = false;
                DeviceUtil.vibrate(ExpenseActivity.this);
                Application.trackAction("Click", "SelectPlace");
                DeviceUtil.hideSoftKeyboard(ExpenseActivity.this);
                Autocomplete.IntentBuilder intentBuilder = PlacesManager.getInstance().getAutocompleteIntentBuilder(getApplicationContext());
                startActivityForResult(intentBuilder.build(getApplicationContext()), Configurations.REQUEST_CODE_GOOGLE_PLACES);
                overridePendingTransition(R.anim.bottom_up_in, R.anim.stay_stopped);
            }
        });

        final Button save = bottomSheetDialog.findViewById(R.id.save_bottom_sheet);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // All four fields are required; any blank one keeps the sheet open with a warning.
                if (issuer.getText().toString().isEmpty() || subject.getText().toString().isEmpty() || documentType.getText().toString().isEmpty() || location.getText().toString().isEmpty()) {
                    Toast.makeText(bottomSheetDialog.getContext(), getString(R.string.warning_save_metadata), Toast.LENGTH_SHORT).show();
                } else {
                    save.isEnabled();
                    // Writes only to the in-memory expense. Nothing is stored until a save path
                    // runs.
                    expense.setSubject(subject.getText().toString());
                    expense.setIssuer(issuer.getText().toString());
                    expense.setDocumentType(documentType.getText().toString());
                    expense.setLocation(location.getText().toString());
                    expense.setLatitude(latitude);
                    expense.setLongitude(longitude);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onClickReceiptPicture(int index, ReceiptPicture receiptPicture) {
        canCheckViewsVisibility = false;
        Application.trackAction("Click", "ViewReceipt");
        Intent receiptIntent = new Intent(ExpenseActivity.this, ReceiptActivity.class);
        receiptIntent.putExtra(Configurations.EXTRA_RECEIPT, receiptPicture);
        receiptIntent.putExtra(Configurations.EXTRA_SHOW_RECEIPT_ACTIONS, false);
        startActivityForResult(receiptIntent, Configurations.REQUEST_CODE_VIEW_RECEIPT);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    @Override
    public void onRemoveReceiptPicture(int index, ReceiptPicture receiptPicture) {
        verifyAttachValid();
    }

    /**
     * Handles broadcasts matching locationUpdateFilter. It supplies the address captureExpenseData
     * links to the expense.
     */
    public class LocationUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first location received is kept. Later broadcasts are ignored while
            // currentAddress is set, including one set by a picked place.
            if (intent.hasExtra(Configurations.EXTRA_LOCATION) && ExpenseActivity.this.currentAddress == null) {
                Location location = (Location) intent.getExtras().get(Configurations.EXTRA_LOCATION);
                ExpenseActivity.this.currentAddress = new Address();
                ExpenseActivity.this.currentAddress.setLat(location.getLatitude());
                ExpenseActivity.this.currentAddress.setLng(location.getLongitude());
            }
        }
    }

}
