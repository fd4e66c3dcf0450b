/*
 * Runs the home screen: a two-page pager holding an expenses timeline (page 0) and a receipt
 * pictures list (page 1), with bottom tabs, a navigation drawer, an options menu and a context
 * menu for adding items. Child screens report back through onActivityResult by request code, and
 * the result updates the timeline or reloads the receipt list. Receipt photos from the camera or
 * gallery are processed on a worker thread, stored in ExpenseDatabase, and added to the front of
 * localReceiptPictures on the main thread. Deleting and syncing work one item at a time: each
 * manager callback drops the head of the list and calls again until the list is empty. The two
 * selection flags decide the toolbar color, which floating button shows and which menu actions are
 * visible.
 */
package br.com.gardatix.tms.modules.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.gardatix.argomobile.helpers.PermissionsHelper;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.FragmentTitledAdapter;
import br.com.gardatix.tms.adapters.ReceiptPictureAdapter;
import br.com.gardatix.tms.databinding.ActivityHomeBinding;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.interfaces.ReceiptAdapterListener;
import br.com.gardatix.tms.interfaces.ReceiptPictureItemClickListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.ReceiptManager;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.TimelineItem;
import br.com.gardatix.tms.modules.dashboard.DashboardActivity;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.login.QrCodeLoginActivity;
import br.com.gardatix.tms.modules.menu.MenuActivity;
import br.com.gardatix.tms.modules.novasolicitacao.Fechamento;
import br.com.gardatix.tms.modules.receipt.ReceiptActivity;
import br.com.gardatix.tms.modules.report.ReportActivity;
import br.com.gardatix.tms.modules.report.ReportListActivity;
import br.com.gardatix.tms.modules.route.RouteActivity;
import br.com.gardatix.tms.services.SyncService;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.EmailsUtil;
import br.com.gardatix.tms.utils.FilesUtil;
import br.com.gardatix.tms.utils.FirebaseUtils;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.NetworkUtils;
import br.com.gardatix.tms.widgets.ContextMenu;
import br.com.gardatix.tms.widgets.Dialog;

import com.amplitude.api.Amplitude;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Acts as the listener for its own views, both adapters, the add context menu and the drawer, so
 * most user actions come back into this class.
 */
public class HomeActivity extends Activity implements
        View.OnClickListener,
        ExpenseItemClickListener,
        ReceiptPictureItemClickListener,
        ExpenseAdapterListener,
        ReceiptAdapterListener,
        ContextMenu.Callback,
        NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Page index recorded when a touch on the pager ends; it is reset to 0 in onCreate.
     */
    private   int                    pagePositionTracked;
    /**
     * Changed only inside onSelectingExpenses; back press, the delete action, sync and the toolbar
     * color all read it.
     */
    private   boolean                isSelectingExpenses;
    /**
     * Changed only inside onSelectingReceipt; it is the receipts counterpart of
     * isSelectingExpenses.
     */
    private   boolean                isSelectingReceipts;
    /**
     * Opened by initDatabase in onCreate and closed in onStop; the picture handlers insert into it
     * from worker threads.
     */
    public    ExpenseDatabase        database;
    /**
     * Absolute path of the photo being captured or copied; it is saved across recreation and
     * cleared once the picture is stored.
     */
    private   String                 mCurrentPhotoPath;
    /**
     * Random UUID name, without extension, of the photo in mCurrentPhotoPath; it is saved and
     * cleared together with the path.
     */
    private   String                 mCurrentPhotoName;
    public    ReceiptManager         receiptManager;
    /**
     * List the receipt adapter displays; updateReceiptAdapterData replaces it and the picture
     * handlers insert at index 0.
     */
    public    ArrayList<ReceiptPicture> localReceiptPictures;
    /**
     * Passed unchanged as the second argument of every syncExpense call.
     */
    public    ArrayList<ReceiptPicture> receiptDocumentsList;
    public    ReceiptPictureAdapter  receiptPictureAdapter;
    public    ExpenseManager         expenseManager;
    public  TimelineFragment         timelineFragment;
    public  ReceiptPicturesListFragment receiptPicturesListFragment;
    public  ContextMenu              contextMenu;
    private String                   screenName;
    /**
     * Expense last opened through onClickExpense; the edit result uses it to find which timeline
     * entry to replace or remove.
     */
    private Expense                  openedExpense;
    /**
     * Non-null only while a syncExpenses run is in progress, so a recursive call updates the
     * message instead of opening a second dialog.
     */
    private ProgressDialog           progressDialog;
    /**
     * Size of the list when a sync run starts; it is the total in the "n de total" progress text.
     */
    private int                      expensesCount;
    /**
     * True while the receipts page is selected; checkSyncButtonMenu then hides both sync actions.
     */
    public boolean isReceiptsPageShown;
    /**
     * Set in onCreateOptionsMenu and null before that; the page listener and the selection
     * callbacks change item visibility through it.
     */
    public Menu menu;
    private ActivityHomeBinding mHomeBinding;
    /**
     * Drawer toggle, created only when no user is logged in.
     */
    private ActionBarDrawerToggle toggle;

    //region overrides
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflates the layout and keeps the binding, through which every view in this class is
        // reached.
        mHomeBinding = DataBindingUtil.setContentView(this, R.layout.activity_home);

        setSupportActionBar(mHomeBinding.toolbar);

        // The bar takes the agency color string from DataHelper; Color.parseColor throws
        // IllegalArgumentException if that string is not a valid color.
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));

        //Navigation menu
        mHomeBinding.navView.setNavigationItemSelectedListener(this);

        expenseManager = new ExpenseManager();
        receiptManager = new ReceiptManager();
        // The context menu calls back into onItemSelected with the chosen entry.
        contextMenu = new ContextMenu(this, this);

        initDatabase(this);

        FirebaseUtils.verifyIfHasUpdateAndDisplayDialog(this);

        // Must run before setupReceiptAdapter, which hands the adapter to the receipts fragment
        // created here.
        configViewPager();

        configBottomNavigation();

        // Request code 50 is not one of the codes onRequestPermissionsResult acts on, so the
        // answer only changes the system grant.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA} , 50);

        pagePositionTracked = 0;
        isSelectingExpenses = false;
        isSelectingReceipts = false;

        // Builds the receipt adapter and starts the first load of stored receipts.
        setupReceiptAdapter();

    }

    private void configBottomNavigation()
    {
        // The add label opens the context menu through onClick.
        mHomeBinding.tvAdd.setOnClickListener(this);

        mHomeBinding.tvExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeBinding.viewPager.setCurrentItem(0);
            }
        });

        mHomeBinding.tvReceipts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeBinding.viewPager.setCurrentItem(1);
            }
        });


        // Highlights the expenses tab to match the pager's starting page 0.
        setIndicator(0);
    }

    private void configViewPager()
    {
        timelineFragment = new TimelineFragment();
        timelineFragment.setExpenseAdapterListener(this);
        timelineFragment.setExpenseItemClickListener(this);

        receiptPicturesListFragment = new ReceiptPicturesListFragment();

		// The order of this array fixes page 0 as expenses and page 1 as receipts, which every
		// setCurrentItem call and the page listener rely on.
		Fragment[] fragments = new Fragment[] { timelineFragment, receiptPicturesListFragment };
		String[] titles = new String[] { getString(R.string.home_expenses), getString(R.string.home_receipts) };
        FragmentTitledAdapter adapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragments, titles);

        // Records the page when a touch is released; returning false leaves the event to the pager
        // so swiping still works.
        mHomeBinding.viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (pagePositionTracked != mHomeBinding.viewPager.getCurrentItem())
                        pagePositionTracked = mHomeBinding.viewPager.getCurrentItem();
                }
                return false;
            }
        });

        mHomeBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Switching pages resets the toolbar title, the analytics screen, the tab
                // indicator and the bar color to the selection state of that page.
                if (position == 0)
                {
                    setIndicator(0);
                    // On the expenses page, sync shows only if the timeline holds unsynced items,
                    // and the closing action shows only if it holds synced ones.
                    menu.findItem(R.id.action_sync).setVisible(timelineFragment.getAdapter().containsUnsync());
                    menu.findItem(R.id.action_fechamento).setVisible(timelineFragment.getAdapter().containsSync());
                    mHomeBinding.toolbar.setTitle(R.string.screen_label_expenses);
                    setAnalyticsScreenName("ExpensesList");
                    setSelectingColor(isSelectingExpenses);
                    HomeActivity.this.isReceiptsPageShown = false;

                }
                else if (position == 1)
                {
                    // Index 2 falls to the default branch of setIndicator, which highlights the
                    // receipts tab; index 1 would leave both tabs grey.
                    setIndicator(2);
                    menu.findItem(R.id.action_sync).setVisible(false);
                    menu.findItem(R.id.action_fechamento).setVisible(false);
                    mHomeBinding.toolbar.setTitle(R.string.screen_label_receipts);
                    setAnalyticsScreenName("ReceiptsList");
                    setSelectingColor(isSelectingReceipts);
                    HomeActivity.this.isReceiptsPageShown = true;


                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The adapter is attached after the listeners are in place.
        mHomeBinding.viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the drawer first, then the context menu, then either selection mode, and
        // only after that leaves the screen.
        if (mHomeBinding.drawerLayout.isDrawerOpen(GravityCompat.START))
            mHomeBinding.drawerLayout.closeDrawer(GravityCompat.START);
        else if (contextMenu.isShowing())
            contextMenu.showMenu(false);
        else if (isSelectingExpenses)
        {
            // The selection flag is not cleared here; it changes only when onSelectingExpenses is
            // called.
            timelineFragment.getAdapter().setSelecting(false);
            timelineFragment.getAdapter().notifyDataSetChanged();
        }
        else if (isSelectingReceipts)
        {
            receiptPictureAdapter.setSelecting(false);
        }
        else
        {
            // Runs the default back behaviour and then plays the reverse slide animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        this.menu = menu;
        // All three actions start hidden; page changes and checkSyncButtonMenu show them as the
        // state allows.
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_sync).setVisible(false);
        menu.findItem(R.id.action_fechamento).setVisible(false);

        menu.findItem(R.id.action_fechamento).setTitle(R.string.menu_complete);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                // Delete applies to whichever selection mode is active; each branch logs its own
                // action before asking for confirmation.
                if (isSelectingExpenses) {
                    Application.trackAction("Click", "DeleteExpense");
                    showDeleteExpensesDialog();
                }
                if (isSelectingReceipts) {
                    Application.trackAction("Click", "DeleteReceipt");
                    showDeleteReceiptsDialog();
                }
                return true;
            case R.id.action_sync:
                Amplitude.getInstance().logEvent("mobile/expense/btnSyncExpense");
                // During selection only the chosen expenses are synced; otherwise every expense
                // the adapter reports as syncable is sent.
                if (isSelectingExpenses) {
                    syncExpenses(timelineFragment.getAdapter().getSelectedItemsToSync());
                } else {
                    syncExpenses(timelineFragment.getAdapter().getAllItemsToSync());
                }
                break;

            case R.id.action_fechamento:
                startActivity(new Intent(this, Fechamento.class));
                break;
        }
        // Only delete reports the item as handled; sync and the closing action fall through to
        // false after running.
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Passing null lets setAnalyticsScreenName pick the expenses name on the first resume.
        setAnalyticsScreenName(null);
        // Checked on every resume, so the first-use prompt or the background email sync can start
        // each time the screen returns.
        checkEmailInput();
        checkUserLogged();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (database != null)
            database.close();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The photo name and path outlive the process, which can be killed while the camera app
        // is open.
        outState.putString(Configurations.EXTRA_PHOTO_NAME, mCurrentPhotoName);
        outState.putString(Configurations.EXTRA_PHOTO_PATH, mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved photo fields so handleTakePictureIntent can still find the captured
        // file after the activity is recreated.
        mCurrentPhotoName = savedInstanceState.getString(Configurations.EXTRA_PHOTO_NAME);
        mCurrentPhotoPath = savedInstanceState.getString(Configurations.EXTRA_PHOTO_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored, including the menu refresh at the end.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // A created report opens the report list.
                case Configurations.REQUEST_CODE_CREATE_REPORT: // Report
                    Intent reports = new Intent(this, ReportListActivity.class);
                    startActivity(reports);
                    overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
                    break;
                // A completed login replaces this screen with MenuActivity.
                case Configurations.REQUEST_CODE_LOGIN: // QrCodeLogin
                    Intent menuIntent = new Intent(this, MenuActivity.class);
                    startActivity(menuIntent);
                    finish();
                    break;
                // A new route is handled like a new expense: the timeline scrolls to the top and
                // the returned expense is added.
                case Configurations.REQUEST_CODE_NEW_ROUTE:
                case Configurations.REQUEST_CODE_NEW_EXPENSE: // Expense
                    if (timelineFragment != null && timelineFragment.getRecyclerView() != null)
                        timelineFragment.getRecyclerView().smoothScrollToPosition(0);
                    if (intent.hasExtra(Configurations.EXTRA_EXPENSE) && intent.getExtras().get(Configurations.EXTRA_EXPENSE) != null)
                    {
                        Expense expense = (Expense) intent.getExtras().get(Configurations.EXTRA_EXPENSE);
                        if (expense != null)
                            timelineFragment.updateTimelineAdd(expense);
                    }
                    break;
                case Configurations.REQUEST_CODE_TAKE_PICTURE: // Receipt
                    if (timelineFragment != null && timelineFragment.getRecyclerView() != null)
                        timelineFragment.getRecyclerView().smoothScrollToPosition(0);
                    // The camera result carries no data; the file is found through
                    // mCurrentPhotoPath, which was set before launch.
                    handleTakePictureIntent();
                    break;
                case Configurations.REQUEST_CODE_SELECT_FILE: // Get picture
                    if (timelineFragment != null && timelineFragment.getRecyclerView() != null)
                        timelineFragment.getRecyclerView().smoothScrollToPosition(0);
                    // The gallery result carries the chosen content URI in the intent.
                    handleSelectPicture(intent);
                    break;
                // This is the result from viewing an expense, and openedExpense from onClickExpense
                // is the item it concerns. A returned expense is an edit. Without one, the deleted
                // flag means removal.
                case Configurations.REQUEST_CODE_EDIT_EXPENSE:
                    if (intent.hasExtra(Configurations.EXTRA_EXPENSE) && intent.getExtras().get(Configurations.EXTRA_EXPENSE) != null)
                    {
                        Expense expense = (Expense) intent.getExtras().get(Configurations.EXTRA_EXPENSE);
                        if (expense != null)
                            timelineFragment.updateTimelineEdit(openedExpense, expense);
                    }
                    else if (openedExpense != null && intent.getBooleanExtra(Configurations.EXTRA_DELETED, false))
                    {
                        timelineFragment.updateTimelineRemove(openedExpense);
                        openedExpense = null;
                    }
                    // The receipt list is reloaded from storage after any edit result, whether the
                    // expense was changed or removed.
                    updateReceiptAdapterData();
                    break;
                case Configurations.REQUEST_CODE_VIEW_RECEIPT:
                    // Returning from a receipt redraws the timeline and reloads the receipts.
                    timelineFragment.getAdapter().notifyDataSetChanged();
                    updateReceiptAdapterData();
                    break;

            }
            // Every OK result re-evaluates which sync actions the menu shows.
            checkSyncButtonMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Configurations.REQUEST_CHECK_INTERNET_PERMISSION)
        {
            // Starts the sync service once the internet permission asked for by checkEmailInput is
            // granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startService(new Intent(this, SyncService.class));
        }
        else if (requestCode == Configurations.REQUEST_CHECK_READ_EXTERNAL_STORAGE_PERMISSION)
        {
            // Resumes the gallery pick that showImageSourceDialog could not start before the
            // storage permission was granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                dispatchSelectPicture();
        }
    }
    //endregion

    //region onClickListeners
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The floating buttons act only in selection mode, where they ask to delete the
            // selected items.
            case R.id.fab_expense:
                if (isSelectingExpenses)
                {
                    Application.trackAction("Click", "DeleteExpense");
                    showDeleteExpensesDialog();
                }
                break;
            case R.id.fab_receipt:
                if (isSelectingReceipts)
                {
                    Application.trackAction("Click", "DeleteReceipt");
                    showDeleteReceiptsDialog();
                }
                break;

            case R.id.tv_add:
                // The add label opens the context menu, whose choice returns to onItemSelected.
                contextMenu.showMenu(true);
                break;
        }
    }

    @Override
    public void onClickExpense(int position, Expense expense)
    {
        DeviceUtil.vibrate(this);

        // Kept so the REQUEST_CODE_EDIT_EXPENSE result knows which timeline entry it concerns.
        openedExpense = expense;


        Application.trackAction("Click", "ViewExpense");

        Intent viewExpense;

        // An expense whose route has a non-empty guid opens in RouteActivity; any other opens in
        // ExpenseActivity, both under the same edit request code.
        if(expense.getRoute() != null && expense.getRoute().getGuid() != null && expense.getRoute().getGuid().length() > 0)
            viewExpense = new Intent(this, RouteActivity.class);
        else
            viewExpense = new Intent(this, ExpenseActivity.class);
        viewExpense.putExtra(Configurations.EXTRA_EXPENSE, expense);
        startActivityForResult(viewExpense, Configurations.REQUEST_CODE_EDIT_EXPENSE);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    @Override
    public void onClickReceiptPicture(int position, ReceiptPicture receiptPicture)
    {
        DeviceUtil.vibrate(this);

        Application.trackAction("Click", "ViewReceipt");

        Intent viewReceipt = new Intent(this, ReceiptActivity.class);
        viewReceipt.putExtra(Configurations.EXTRA_RECEIPT, receiptPicture);
        // The receipt opens for viewing, and its result redraws both lists.
        startActivityForResult(viewReceipt, Configurations.REQUEST_CODE_VIEW_RECEIPT);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    @Override
    public void onRemoveReceiptPicture(int position, ReceiptPicture receiptPicture)
    {
    }
    //endregion

    //region Implemented callbacks
    @Override
    public void onSelectingExpenses(boolean isSelecting, boolean isMulti)
    {
        // When the state hasn't changed, only the menu is refreshed, so repeated reports during
        // selection still update the sync action.
        if (isSelectingExpenses == isSelecting) {
            checkSyncButtonMenu();
            return;
        }

        isSelectingExpenses = isSelecting;

        // Turns the bar grey while selecting and back to the agency color when selection ends.
        setSelectingColor(isSelectingExpenses);
        checkSyncButtonMenu();

        if (isSelectingExpenses) {
            Application.trackAction("LongClick", "SelectExpenses");
            // The delete button and the delete action are shown only while selecting.
            timelineFragment.fabExpense.show();
            if (menu.findItem(R.id.action_delete) != null)
                menu.findItem(R.id.action_delete).setVisible(true);
        } else {
            timelineFragment.fabExpense.hide();
            if (menu.findItem(R.id.action_delete) != null)
                menu.findItem(R.id.action_delete).setVisible(false);
        }
    }

    @Override
    public void onSelectingReceipt(boolean isSelecting)
    {
        // A repeated report of the same state changes nothing.
        if (isSelectingReceipts == isSelecting)
            return;

        isSelectingReceipts = isSelecting;

        setSelectingColor(isSelectingReceipts);

        // Shows the receipts delete button only while selecting.
        if (isSelectingReceipts)
            receiptPicturesListFragment.fabReceipt.show();
        else
            receiptPicturesListFragment.fabReceipt.hide();
    }
//endregion

    //region implementation
    private void checkUserLogged()
    {
        DataHelper dataHelper = new DataHelper(this);
        // A logged-in user gets an up arrow that acts like back; a logged-out user gets the drawer
        // toggle.
        if (dataHelper.isUsuarioLogado()) {

            // Turns off the hamburger icon a toggle made during an earlier logged-out resume.
            if(toggle != null)
                toggle.setDrawerIndicatorEnabled(false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

                mHomeBinding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        } else {
            // desabilita Botão de Voltar na Toolbar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                mHomeBinding.toolbar.setNavigationOnClickListener(null);
            }

             // A new toggle is built on every logged-out resume and becomes the drawer's listener,
             // replacing the previous one.
             toggle = new ActionBarDrawerToggle(this, mHomeBinding.drawerLayout, mHomeBinding.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mHomeBinding.drawerLayout.setDrawerListener(toggle);
            // syncState aligns the icon with whether the drawer is currently open.
            toggle.syncState();
            toggle.setDrawerIndicatorEnabled(true);
        }
    }

    private void checkEmailInput()
    {
        // On first use a welcome dialog asks for an email; only input that EmailsUtil.validate
        // accepts is stored.
        if (new DataHelper(this).isFirstUse())
        {
            Dialog dialog = new Dialog(this);
            dialog.setTitle(getString(R.string.label_welcome))
                    .setMessage(getString(R.string.message_enter_email))
                    .setInputTextHint("(e-mail)")
                    .enableEditText(true).setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .setPositive(getString(R.string.label_ok), new Dialog.Callback()
                    {
                        @Override
                        public void onClick(Dialog dialog)
                        {
                            String input = dialog.getInputText();

                            if (EmailsUtil.validate(input))
                                new DataHelper(HomeActivity.this).setEmail(input);
                        }
                    }).setNeutral(getString(R.string.label_later), null).show(true);

            // The first-use flag is cleared as soon as the dialog is shown, so "later" or an
            // invalid entry does not bring the prompt back.
            new DataHelper(this).setFirstUse(false);
        }
        else if (EmailsUtil.validate(new DataHelper(this).getEmail()))
        {
            // With a valid stored email that hasn't been sent, the sync service starts if internet
            // use is allowed; otherwise the permission request carries that code.
            if (!new DataHelper(this).isEmailSent() && PermissionsHelper.canUseInternet(this, Configurations.REQUEST_CHECK_INTERNET_PERMISSION))
                startService(new Intent(this, SyncService.class));
        }
    }

    public void setSelectingColor(boolean isSelecting)
    {
        // Grey marks selection mode; otherwise the bar returns to the agency color.
        if (isSelecting)
        {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grafite)));
        }
        else
        {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
        }
    }

    public void setIndicator(int index)
    {
        // Both indicators are reset to grey before one is highlighted. For example, index 0 colors
        // expenses, index 1 leaves both grey, and 2 or any other value colors receipts.
        mHomeBinding.indicatorExpenses.setBackgroundColor(Configurations.COLOR_GRAFITE);
        mHomeBinding.indicatorReceipts.setBackgroundColor(Configurations.COLOR_GRAFITE);

        switch (index)
        {
            case 0:
                mHomeBinding.indicatorExpenses.setBackgroundColor(Color.parseColor(new DataHelper(this).getCorAgencia()));
                break;
            case 1:
                break;
            default:
                mHomeBinding.indicatorReceipts.setBackgroundColor(Color.parseColor(new DataHelper(this).getCorAgencia()));
                break;
        }
    }

    public void setAnalyticsScreenName(String name)
    {
        // With no name given and none stored, the screen defaults to "ExpensesList" and the
        // expenses title. Otherwise the given name is stored as is and tracked.
        if (name == null && screenName == null)
        {
            screenName = "ExpensesList";
            mHomeBinding.toolbar.setTitle(R.string.screen_label_expenses);
        }
        else
        {
            screenName = name;
        }

        Application.trackScreen(screenName);
    }

    public void initDatabase(Context context)
    {
        // Closes any open database first, so calling this again doesn't leave an earlier
        // connection open.
        if (database != null)
            database.close();

        database = new ExpenseDatabase(context);
    }
    //endregion

    public void launchNewExpense()
    {
        Intent addExpense = new Intent(this, ExpenseActivity.class);
        // The flag opens ExpenseActivity in create mode; the result returns under
        // REQUEST_CODE_NEW_EXPENSE.
        addExpense.putExtra(Configurations.EXTRA_IS_NEW_EXPENSE, true);
        startActivityForResult(addExpense, Configurations.REQUEST_CODE_NEW_EXPENSE);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    public void launchNewRoute()
    {
        Intent route = new Intent(this, RouteActivity.class);
        // The route screen opens with no extras; its result is handled like a new expense.
        startActivityForResult(route, Configurations.REQUEST_CODE_NEW_ROUTE);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    public void setupReceiptAdapter()
    {
        // Starts with an empty list so the adapter has something to show until the asynchronous
        // load finishes.
        localReceiptPictures = new ArrayList<>();

        receiptPictureAdapter = new ReceiptPictureAdapter(localReceiptPictures, this);
        receiptPictureAdapter.setReceiptPictureItemClickListener(this);

        // Requires receiptPicturesListFragment, which configViewPager creates.
        receiptPicturesListFragment.setAdapter(receiptPictureAdapter);

        updateReceiptAdapterData();
    }

    public void updateReceiptAdapterData()
    {
        receiptManager.getLocalReceipts(this, new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle extras) {
                // RESULT_FIRST_USER is the failure code managers use in this class; on failure the
                // current list stays as it is.
                if (resultCode == RESULT_FIRST_USER) return;
                // The loaded list replaces localReceiptPictures, and the adapter gets the same
                // reference, so later inserts at index 0 reach what it shows.
                localReceiptPictures = (ArrayList<ReceiptPicture>) extras.get(Configurations.EXTRA_ITEMS);
                receiptPictureAdapter.setItems(localReceiptPictures);
            }
        });
    }

    public void showDeleteExpensesDialog()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_msg_expenses_delete)).create();
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);
        // Only the positive button deletes; cancel just closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteExpenses();
            }
        });
        alertDialog.show();
    }

    public void deleteExpenses()
    {
        // Deletes only the first selected expense; handleDeletedExpense calls back here for the
        // next one. For example, three selected items produce three delete calls in turn.
        if(timelineFragment.getAdapter().getSelectedItems() != null && timelineFragment.getAdapter().getSelectedItems().size() > 0)
            expenseManager.delete(timelineFragment.getAdapter().getSelectedItems().get(0), this, new Manager.Callback() {
                @Override
                public void onComplete(int resultCode, Bundle extras) {
                    handleDeletedExpense(resultCode);
                }
            });
    }

    private void handleDeletedExpense(int resultCode){
        // On failure the chain stops and the remaining expenses stay selected.
        if(resultCode == RESULT_FIRST_USER){
            timelineFragment.getAdapter().notifyDataSetChanged();
            Toast.makeText(HomeActivity.this, getString(R.string.error_msg_expense_delete), Toast.LENGTH_SHORT).show();
        }else{
            Expense expense = timelineFragment.getAdapter().getSelectedItems().get(0);
            // The timeline groups expenses by formatted date, so that string finds the group
            // holding this expense.
            String dateString = FormatterUtil.formatDate(timelineFragment.getAdapter().getSelectedItems().get(0).getDate());
            TimelineItem item = timelineFragment.getAdapter().get(dateString);
            // The expense is removed from the fragment and from its date group before it leaves
            // the selection.
            timelineFragment.removeExpense(item, timelineFragment.getAdapter().getSelectedItems().get(0));
            item.getExpenses().remove(timelineFragment.getAdapter().getSelectedItems().get(0));
            // Dropping the head makes the next selected item index 0 for the following
            // deleteExpenses call.
            timelineFragment.getAdapter().getSelectedItems().remove(0);
            if(timelineFragment.getAdapter().getSelectedItems().size() > 0)
                deleteExpenses();
            else {
                // When the last item is gone, selection ends and one success message is shown.
                timelineFragment.getAdapter().setSelecting(false);
                Toast.makeText(HomeActivity.this, getString(R.string.success_msg_expense_delete), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showDeleteReceiptsDialog()
    {
        AlertDialog alertDialog;

        // The plural message is used only when more than one receipt is selected.
        if(receiptPictureAdapter.getSelectedItems() != null && receiptPictureAdapter.getSelectedItems().size() > 1)
            alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_msg_receipts_delete)).create();
        else
            alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_msg_receipt_delete)).create();

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteReceipts();
            }
        });
        alertDialog.show();
    }

    public void deleteReceipts()
    {
        // Deletes receipts one at a time, like deleteExpenses; handleDeletedReceipt continues the
        // chain.
        if(receiptPictureAdapter.getSelectedItems() != null && receiptPictureAdapter.getSelectedItems().size() > 0)
            receiptManager.delete(receiptPictureAdapter.getSelectedItems().get(0), this, new Manager.Callback() {
                @Override
                public void onComplete(int resultCode, Bundle extras) {
                    handleDeletedReceipt(resultCode);
                }
            });
    }

    private void handleDeletedReceipt(int resultCode){
        // On failure the chain stops and the remaining receipts stay selected.
        if(resultCode == RESULT_FIRST_USER){
            receiptPictureAdapter.notifyDataSetChanged();
            Toast.makeText(HomeActivity.this, getString(R.string.error_msg_receipt_delete), Toast.LENGTH_SHORT).show();
        }else{
            // The deleted receipt leaves the adapter's item list, then the selection head is
            // dropped so the next call deletes the following one.
            receiptPictureAdapter.getItems().remove(receiptPictureAdapter.getSelectedItems().get(0));
            receiptPictureAdapter.getSelectedItems().remove(0);
            if(receiptPictureAdapter.getSelectedItems().size() > 0)
                deleteReceipts();
            else {
                // Selection ends once every selected receipt has been deleted.
                receiptPictureAdapter.setSelecting(false);
                Toast.makeText(HomeActivity.this, getString(R.string.success_msg_expense_delete), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //region receipt picture
    public void showImageSourceDialog()
    {
        final CharSequence[] items = { getString(R.string.label_camera), getString(R.string.label_gallery) };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Entry 0 is the camera and entry 1 is the gallery, matching the items array.
                if (item == 0) {
                    Application.trackAction("Click", "NewCameraReceipt");
                    dispatchTakePictureIntent();
                } else if (item == 1) {
                    // If the storage permission is still missing, canReadFiles takes the request
                    // code, and onRequestPermissionsResult starts the pick once it is granted.
                    if (PermissionsHelper.canReadFiles(HomeActivity.this, Configurations.REQUEST_CHECK_READ_EXTERNAL_STORAGE_PERMISSION)) {
                        Application.trackAction("Click", "NewGalleryReceipt");
                        dispatchSelectPicture();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void dispatchSelectPicture()
    {
        Intent intent = new Intent();
        // Accepts any image type through the system chooser; the result returns under
        // REQUEST_CODE_SELECT_FILE.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select)), Configurations.REQUEST_CODE_SELECT_FILE);
    }

    public void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens if no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            try
            {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // Installs a VM policy with no checks enabled, which replaces the previous one for
                // the rest of the process.
                StrictMode.setVmPolicy(builder.build());

                // A random UUID gives each capture its own file name.
                String randomName = UUID.randomUUID().toString();
                File photoFile = FilesUtil.createFile(randomName, ".jpg");

                // The path and name are kept before launch because the camera writes to
                // EXTRA_OUTPUT and returns no data.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                mCurrentPhotoName = randomName;

                // The authority must match a FileProvider declared as the package name plus
                // ".fileprovider", or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Configurations.REQUEST_CODE_TAKE_PICTURE);
            }
            catch (IOException e)
            {
                // Shown when FilesUtil.createFile fails with an IOException; the camera isn't
                // opened in that case.
                Toast.makeText(this, getString(R.string.error_msg_file_picture_create), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void handleTakePictureIntent()
    {
        // A modal, non-cancelable dialog covers the screen while the worker thread fixes and
        // stores the photo.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_receipt_process), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rotation is corrected on the full image before the thumbnail is made from it.
                BitmapsUtil.correctImageRotation(mCurrentPhotoPath);

                // The receipt is stored only when the thumbnail is created; otherwise the dialog
                // just closes.
                if (BitmapsUtil.createBitmapThumb(mCurrentPhotoPath, Configurations.PICTURES_THUMB_WIDTH, Configurations.PICTURES_THUMB_HEIGHT))
                {
                    ReceiptPicture image = new ReceiptPicture(mCurrentPhotoName, ".jpg");
                    database.insert(image);

                    // Clearing is safe for the UI task below because it keeps its own reference to
                    // image.
                    mCurrentPhotoName = null;
                    mCurrentPhotoPath = null;

                    // Adding to the list the adapter shows, adapter updates and page changes have to
                    // run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            localReceiptPictures.add(0, image);
                            receiptPictureAdapter.notifyDataSetChanged();
                            // Moves to the receipts page so the new picture can be seen.
                            if(mHomeBinding.viewPager.getCurrentItem() != 1) mHomeBinding.viewPager.setCurrentItem(1, true);
                        }
                    });
                }
                // Runs on the worker thread whether or not the thumbnail succeeded.
                progressDialog.dismiss();
            }
        }).start();
    }

    public void handleSelectPicture(final Intent data)
    {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_receipt_process), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chosen content URI is copied into the app's storage folder under a fresh
                // UUID name.
                Uri file = data.getData();
                mCurrentPhotoName = UUID.randomUUID().toString();
                mCurrentPhotoPath = Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + mCurrentPhotoName + ".jpg";

                File origin = new File(FilesUtil.getAbsolutePath(file, HomeActivity.this));
                File destiny = new File(mCurrentPhotoPath);
                try {
                    // The copy reads through the content resolver, so it works on content URIs
                    // without a file path.
                    FilesUtil.copy(getBaseContext(), file, destiny);
                    BitmapsUtil.correctImageRotation(mCurrentPhotoPath);

                    // As with the camera, the receipt is stored only if the thumbnail succeeds.
                    if (BitmapsUtil.createBitmapThumb(mCurrentPhotoPath, Configurations.PICTURES_THUMB_WIDTH, Configurations.PICTURES_THUMB_HEIGHT)) {
                        ReceiptPicture image = new ReceiptPicture(mCurrentPhotoName, ".jpg");
                        database.insert(image);

                        mCurrentPhotoName = null;
                        mCurrentPhotoPath = null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                localReceiptPictures.add(0, image);
                                if(mHomeBinding.viewPager.getCurrentItem() != 1) mHomeBinding.viewPager.setCurrentItem(1, true);
                                receiptPictureAdapter.notifyDataSetChanged();
                                if(mHomeBinding.viewPager.getCurrentItem() != 1) mHomeBinding.viewPager.setCurrentItem(1, true);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed copy is only printed; no receipt is stored and the dialog still
                    // closes below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).start();
    }
    //endregion

    //region context menu
    @Override
    public void onItemSelected(int item)
    {
        // Entries 1 to 4 are new expense, new receipt, new report and new route. Each one logs to
        // both analytics services before it opens.
        switch (item)
        {
            case 1:
                Application.trackAction("Click", "NewExpense");
                Amplitude.getInstance().logEvent("nova_despesa_mobile");
                launchNewExpense();
                break;
            case 2:
                Application.trackAction("Click", "NewReceipt");
                Amplitude.getInstance().logEvent("novo_recibo_mobile");
                showImageSourceDialog();
                break;
            case 3:
                Application.trackAction("Click", "NewReport");
                Amplitude.getInstance().logEvent("novo_relatorio_mobile");
                Intent report = new Intent(this, ReportActivity.class);
                // The report result opens the report list in onActivityResult.
                startActivityForResult(report, Configurations.REQUEST_CODE_CREATE_REPORT);
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
                break;
            case 4:
                Application.trackAction("Click", "NewRoute");
                Amplitude.getInstance().logEvent("nova_rota_mobile");
                launchNewRoute();
                break;
        }
    }
    //endregion

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        mHomeBinding.drawerLayout.closeDrawer(GravityCompat.START);

        // Expenses and receipts switch pages here; the other entries open their own screens.
        if (item.getItemId() == R.id.nav_reports) {
            Intent intent = new Intent(this, ReportListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
        } else if (item.getItemId() == R.id.nav_expenses) {
            mHomeBinding.viewPager.setCurrentItem(0);
        } else if (item.getItemId() == R.id.nav_receipts) {
            mHomeBinding.viewPager.setCurrentItem(1);
        } else if (item.getItemId() == R.id.nav_charts) {
            Amplitude.getInstance().logEvent("grafico_mobile");
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
        } else if (item.getItemId() == R.id.nav_login) {
            Intent intent = new Intent(this, QrCodeLoginActivity.class);
            // A successful login replaces this screen with MenuActivity in onActivityResult.
            startActivityForResult(intent, Configurations.REQUEST_CODE_LOGIN);
            overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
        } else if (item.getItemId() == R.id.nav_rating) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.gardatix.tms&hl=pt"));
            startActivity(intent);
        }
        // Always returns true, so the tapped item shows as selected.
        return true;
    }

    private void checkSyncButtonMenu()
    {
        DataHelper dataHelper = new DataHelper(this);

        // Sync actions show only for a logged-in user on the expenses page. For example, if that
        // user has expenses and is selecting, sync follows canSync; if not selecting, it follows
        // containsUnsync.
        if (dataHelper.isUsuarioLogado() && isReceiptsPageShown==false) {
            if (dataHelper.getUsuarioPossuiExpense()) {
                if (menu != null &&  menu.findItem(R.id.action_sync) != null) {

                    if (timelineFragment != null && timelineFragment.getAdapter() != null) {

                        if (isSelectingExpenses)
                            menu.findItem(R.id.action_sync).setVisible(timelineFragment.getAdapter().canSync());
                        else
                            menu.findItem(R.id.action_sync).setVisible(timelineFragment.getAdapter().containsUnsync());

                        // The closing action shows whenever the timeline holds at least one synced
                        // expense.
                        menu.findItem(R.id.action_fechamento).setVisible(timelineFragment.getAdapter().containsSync());
                    }
                }
            }
            else
            {
                // A logged-in user without the expense feature never sees either action.
                menu.findItem(R.id.action_sync).setVisible(false);
                menu.findItem(R.id.action_fechamento).setVisible(false);
            }
        }
        else
        {
            menu.findItem(R.id.action_sync).setVisible(false);
            menu.findItem(R.id.action_fechamento).setVisible(false);
        }
    }

    private void showErrorGiadigDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.warning_receipt_giadig)).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog only informs; closing it changes no state.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void syncExpenses(final ArrayList<Expense> expenses)
    {
        boolean isValid = true;

        // Every description over 255 characters shows a toast and blocks the whole run, so nothing
        // is sent.
        for (Expense expense: expenses) {
            if (expense.getDescription().length() > 255) {
                Toast.makeText(HomeActivity.this, R.string.toast_character_limit, Toast.LENGTH_LONG).show();
                isValid = false;
            }
        }

        if (isValid) {
            // An empty list ends the run: the dialog closes, a success toast shows and the
            // timeline reloads.
            if (expenses != null && expenses.size() != 0) {
                if (progressDialog == null) {
                    expensesCount = expenses.size();
                    // The shown index is the total minus the remaining count minus one. With 3
                    // items the calls show 3-2=1, then 3-1=2, then 3-0=3 "de 3".
                    progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_synchronizing) + " \n"+(expensesCount-(expenses.size()-1))+" de "+expensesCount, true);
                    progressDialog.setCancelable(false);
                } else {
                    progressDialog.setMessage(getString(R.string.message_synchronizing) + "\n"+(expensesCount-(expenses.size()-1))+" de "+expensesCount);
                }

                // Only the head of the list is sent; on success the callback removes it and calls
                // again with the rest.
                expenseManager.syncExpense(expenses.get(0), receiptDocumentsList, this, new Manager.Callback() {
                    @Override
                    public void onComplete(int resultCode, final Bundle data) {

                        // A statusGiadig of 1 shows a warning dialog whatever the result code is,
                        // and the sync continues after it.
                        if (data != null && data.getInt("statusGiadig") == 1) {
                            showErrorGiadigDialog();
                            timelineFragment.getAdapter().notifyDataSetChanged();
                        }

                        // A failure closes the dialog, clears the field for the next run, reloads
                        // the timeline and ends selection; items not yet sent stay unsynced.
                        if (resultCode == RESULT_FIRST_USER) {
                            progressDialog.dismiss();
                            progressDialog = null;

                            Toast.makeText(HomeActivity.this, getString(R.string.message_internet_fail), Toast.LENGTH_SHORT).show();
                            timelineFragment.reloadTimeline();
                            onSelectingExpenses(false, false);

                            // The failure goes to Crashlytics only when a result bundle exists and
                            // the connection check finds the device online.
                            if(data != null)
                                NetworkUtils.checkActiveInternetConnection(HomeActivity.this, new NetworkUtils.Callback() {
                                    @Override
                                    public void isOnline(boolean connected) {
                                        if (connected) {
                                            Exception e = (Exception)data.getSerializable("BUNDLE_ERROR");
                                            int callErrorCode = data.getInt("BUNDLE_STATUS_CODE");

                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                                            // Custom keys describe the first expense in the list,
                                            // which is the one whose sync failed.
                                            FirebaseCrashlytics.getInstance().setCustomKey("Descricao", expenses.get(0).getDescription());
                                            FirebaseCrashlytics.getInstance().setCustomKey("DataDespesa", format.format(new Date(expenses.get(0).getDate())));
                                            FirebaseCrashlytics.getInstance().setCustomKey("Valor", expenses.get(0).getValue());
                                            FirebaseCrashlytics.getInstance().setCustomKey("Reembolsado", expenses.get(0).isRefundable());
                                            FirebaseCrashlytics.getInstance().setCustomKey("Moeda", expenses.get(0).getCurrency());
                                            FirebaseCrashlytics.getInstance().setCustomKey("Comprovado", expenses.get(0).isAttached());
                                            FirebaseCrashlytics.getInstance().setCustomKey("Error domain", "SYNC_ERROR");
                                            FirebaseCrashlytics.getInstance().setCustomKey("Error code", callErrorCode);

                                            // The exception is read from the result bundle under
                                            // "BUNDLE_ERROR" and recorded with the keys set above.
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });

                        } else {
                            // Drops the item that synced so the recursive call sends the next one
                            // and advances the progress count.
                            expenses.remove(0);
                            syncExpenses(expenses);
                        }
                    }
                });
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                Toast.makeText(HomeActivity.this, getString(R.string.message_expenses_sync), Toast.LENGTH_SHORT).show();
                timelineFragment.reloadTimeline();
                onSelectingExpenses(false, false);
            }
        }
    }
}
