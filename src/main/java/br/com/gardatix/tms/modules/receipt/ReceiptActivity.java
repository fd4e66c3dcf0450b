/*
 * Shows a single receipt image and lets the user delete it, attach it to an existing expense, or
 * create a new expense from it. The receipt either arrives as an extra from another screen or is
 * built from an image another app shares through ACTION_SEND; that image is copied to storage,
 * thumbnailed and inserted into the local database on a background thread. Attaching and creating
 * open other screens for a result. onActivityResult and the delete callback set the shared changed
 * flag, and finish turns that flag into RESULT_OK or RESULT_CANCELED for the caller.
 */
package br.com.gardatix.tms.modules.receipt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ExpenseAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.ReceiptManager;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.listselect.ExpenseSelectActivity;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.FilesUtil;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ReceiptActivity extends Activity implements View.OnClickListener
{

	// Bound by ReceiptActivity$$ViewBinder
	public Toolbar toolbar;
	public ImageView imageViewReceipt;
	public FloatingActionButton fab;


	/**
	 * Created in onCreate; deletes the receipt through a callback.
	 */
	private ReceiptManager		receiptManager;
	/**
	 * Created in onCreate; supplies the local expenses that have no receipt, for the attach
	 * picker.
	 */
	private ExpenseManager		expenseManager;
	private ImageLoader			imageLoader		= ImageLoader.getInstance();
	/**
	 * Comes from the EXTRA_RECEIPT extra or from a shared image; while it is null, displayReceipt
	 * draws nothing.
	 */
	private ReceiptPicture		receiptPicture;
	/**
	 * Opened only on the share path, where the background thread inserts the new receipt into it.
	 */
	private ExpenseDatabase		database;
	private Expense				expense;
	/**
	 * Read by finish to choose the result code; true once the receipt was deleted, attached or
	 * used for a new expense.
	 */
	private boolean				changed;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_receipt );
		// Must run after setContentView so that toolbar and fab exist before the code below uses
		// them.
		ButterKnife.bind(this);


		setSupportActionBar( toolbar );
		if( getSupportActionBar() != null )
		{
			// The agency colour string goes through Color.parseColor, which throws
			// IllegalArgumentException if it cannot parse the string.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setDisplayShowHomeEnabled( true );
			toolbar.setNavigationOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onBackPressed();
				}
			} );
		}
		fab.setOnClickListener( this );
		fab.setBackgroundTintList( ColorStateList.valueOf( Color.parseColor( new DataHelper(this).getCorAgencia()) ) );


		expenseManager = new ExpenseManager();
		receiptManager = new ReceiptManager();

		String action = getIntent().getAction();
		String type = getIntent().getType();

		// Only image MIME types such as "image/jpeg" take the share path, and the database must be
		// open before handleSendImage starts its thread.
		if ( Intent.ACTION_SEND.equals( action ) && type != null && type.startsWith( "image/" ))
		{
			initDatabase( this );
			handleSendImage( getIntent() );
		}
		else if( getIntent().hasExtra( Configurations.EXTRA_RECEIPT ) && getIntent().getExtras().get( Configurations.EXTRA_RECEIPT ) != null )
		{
			receiptPicture = (ReceiptPicture) getIntent().getExtras().get( Configurations.EXTRA_RECEIPT );
			displayReceipt();
			changed = false;
		}
		// The fab is hidden only when this extra is present and false; without the extra it keeps
		// its layout visibility. The extra must hold a Boolean for the cast to succeed.
		if( getIntent().hasExtra( Configurations.EXTRA_SHOW_RECEIPT_ACTIONS ) && getIntent().getExtras().get( Configurations.EXTRA_SHOW_RECEIPT_ACTIONS ) != null )
		{
			int visibility = ((Boolean) getIntent().getExtras().get( Configurations.EXTRA_SHOW_RECEIPT_ACTIONS )) ? View.VISIBLE : View.GONE;
			fab.setVisibility( visibility );
		}

		Application.trackScreen( "ReceiptView" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		toolbar.setTitle( R.string.screen_label_receipt );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageViewReceipt.setImageDrawable( null );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Defaulting to true keeps the delete, attach and create actions when the extra is absent,
		// matching the fab rule in onCreate.
		if( getIntent().getBooleanExtra( Configurations.EXTRA_SHOW_RECEIPT_ACTIONS, true ) )
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate( R.menu.menu_receipt, menu );
		}
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case R.id.action_delete:
				Application.trackAction( "Click", "DeleteReceipt" );
				showDeleteReceiptDialog();
				return true;
			case R.id.action_attach:
				Application.trackAction( "Click", "AttachReceipt" );
				selectExpenseToAttach();
				return true;
			case R.id.action_create:
				Application.trackAction( "Click", "NewExpense" );
				createNewExpense();
				return true;
			default:
				// Other ids are left to the system; the up arrow is handled by the toolbar
				// listener set in onCreate.
				return false;
		}
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() )
		{
			case R.id.fab:
				Application.trackAction( "Click", "AttachReceipt" );
				selectExpenseToAttach();
				break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Any other result, for example the user backing out of the picker, leaves this screen
		// open and changed unchanged.
		if( resultCode == RESULT_OK )
		{
			switch( requestCode )
			{
				// Expense selected to attach the receipt to
				case Configurations.REQUEST_CODE_SELECT_LIST_ITEM:
					// The chosen expense is passed with the receipt to ExpenseActivity, whose
					// result comes back as REQUEST_CODE_CONFIRM. The three request codes handled here
					// must stay distinct.
					Expense expense = (Expense) data.getExtras().get( Configurations.EXTRA_SELECTED_ITEM );
					if( expense != null )
					{
						Intent intent = new Intent( this, ExpenseActivity.class );
						intent.putExtra( Configurations.EXTRA_EXPENSE, expense );
						intent.putExtra( Configurations.EXTRA_RECEIPT, receiptPicture );
						startActivityForResult( intent, Configurations.REQUEST_CODE_CONFIRM );
						overridePendingTransition( R.anim.right_left_in, R.anim.right_left_out );
					}
					break;
				// Existing expense updated with the receipt
				case Configurations.REQUEST_CODE_CONFIRM:
					changed = true;
					Toast.makeText( this, getString( R.string.success_msg_receipt_attach ), Toast.LENGTH_SHORT ).show();
					// Because changed was just set, finish reports RESULT_OK to whoever opened
					// this screen.
					finish();
					break;
				// New expense created with the receipt
				case Configurations.REQUEST_CODE_CREATE_EXPENSE:
					changed = true;
					Toast.makeText( this, getString( R.string.success_msg_expense_add ), Toast.LENGTH_SHORT ).show();
					finish();
					break;
			}
		}

	}

	@Override
	public void finish()
	{
		if( changed )
		{
			// Delete, attach and create all set changed before finishing, so only a plain back or
			// up navigation returns RESULT_CANCELED.
			setResult( RESULT_OK );
		}
		else
		{
			setResult( RESULT_CANCELED );
		}
		super.finish();
		// Uses the reverse of the right-to-left slide that opens ExpenseActivity from here.
		overridePendingTransition( R.anim.left_right_in,R.anim.left_right_out  );
	}

	public void selectExpenseToAttach()
	{
		// The callback carries a count under EXTRA_ITEMS_CHANGED and the matching expenses under
		// EXTRA_ITEMS.
		expenseManager.getLocalExpensesWithoutReceipts( this, new Manager.Callback()
		{
			@Override
			public void onComplete( int status, Bundle data )
			{
				// The picker opens only when status is not STATUS_ERROR and EXTRA_ITEMS_CHANGED is non-zero.
				// Otherwise the user gets a not-found toast.
				if( status != Configurations.STATUS_ERROR && data.getLong( Configurations.EXTRA_ITEMS_CHANGED ) != 0L )
				{
					Intent intent = new Intent( ReceiptActivity.this, ExpenseSelectActivity.class );
					intent.putExtra( Configurations.EXTRA_TITLE, getString( R.string.screen_label_expense_select ) );
					intent.putExtra( Configurations.EXTRA_ADAPTER_CLASS, ExpenseAdapter.class );
					// The expense list is passed on as a Serializable for ExpenseSelectActivity,
					// which lists it with ExpenseAdapter.
					intent.putExtra( Configurations.EXTRA_ITEMS, data.getSerializable( Configurations.EXTRA_ITEMS ) );
					// The picked expense returns in onActivityResult under
					// REQUEST_CODE_SELECT_LIST_ITEM.
					startActivityForResult( intent, Configurations.REQUEST_CODE_SELECT_LIST_ITEM );
					overridePendingTransition( R.anim.bottom_up_in, R.anim.stay_stopped );
				}
				else
				{
					Toast.makeText( ReceiptActivity.this, getString( R.string.error_msg_expense_not_found ), Toast.LENGTH_SHORT ).show();
				}
			}
		} );
	}

	private void showDeleteReceiptDialog()
	{
		AlertDialog alertDialog = new AlertDialog.Builder( this ).setMessage( getString( R.string.confirm_msg_receipt_delete ) ).create();
		// A null listener means Cancel just closes the dialog and keeps the receipt.
		alertDialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.label_cancel ), (android.content.DialogInterface.OnClickListener) null );
		alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( R.string.label_delete ), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				deleteReceipt();
			}
		} );

		alertDialog.show();
	}

	private void deleteReceipt()
	{
		// The callback sets changed and finishes, so the caller gets RESULT_OK after a delete.
		receiptManager.delete( receiptPicture, this, new Manager.Callback()
		{
			@Override
			public void onComplete( int status, Bundle data )
			{
				changed = true;
				Toast.makeText( ReceiptActivity.this, getString( R.string.success_msg_receipt_delete ), Toast.LENGTH_SHORT ).show();
				finish();
			}
		} );
	}

	private void displayReceipt()
	{

		if( receiptPicture != null )
		{
			// Posted to the UI thread because handleSendImage calls this from its worker thread;
			// when called on the UI thread, the Runnable runs at once.
			runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					imageLoader.displayImage( "file://" + Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + receiptPicture.getFileName(), imageViewReceipt );
				}
			} );
		}
	}

	public void initDatabase( final Context context )
	{
		// Any previous database is closed before it is replaced, so calling this again does not
		// leave the old instance open.
		if( database != null )
		{
			database.close();
		}

		database = new ExpenseDatabase( context );
	}

	private void createNewExpense()
	{
		Intent intent = new Intent( this, ExpenseActivity.class );
		intent.putExtra( Configurations.EXTRA_RECEIPT, receiptPicture );
		// Marks the expense as new so ExpenseActivity creates one rather than editing an existing
		// one; the result comes back as REQUEST_CODE_CREATE_EXPENSE.
		intent.putExtra( Configurations.EXTRA_IS_NEW_EXPENSE, true);
		startActivityForResult( intent, Configurations.REQUEST_CODE_CREATE_EXPENSE );
		overridePendingTransition( R.anim.right_left_in, R.anim.right_left_out );
	}

	// Copies an image shared from another app into storage, thumbnails it and stores it as a receipt
	void handleSendImage( final Intent intent)
	{
		Application.trackAction( "Receive", "NewReceiptReceived" );

		final ProgressDialog progressDialog = ProgressDialog.show( this,getString( R.string.message_please_wait), getString( R.string.message_receipt_process ), true );
		// The dialog cannot be cancelled, so the user waits until the worker thread dismisses it.
		progressDialog.setCancelable( false );

		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				// Everything below runs on the worker thread so that copying and resizing do not
				// block the UI.
				Uri imageUri = intent.getParcelableExtra( Intent.EXTRA_STREAM );
				if( imageUri != null )
				{
					// A random UUID name keeps repeated shares from overwriting each other: folder
					// + "<uuid>" + PICTURES_EXTENSION gives the full path.
					String fileName  = UUID.randomUUID().toString();
					String fullPath = Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + fileName + Configurations.PICTURES_EXTENSION;
					File original = new File( FilesUtil.getAbsolutePath( imageUri, ReceiptActivity.this ) );
					File destination = new File( fullPath );
					try
					{
						// The copy reads through the content URI using a Context, rather than
						// through the resolved path in original.
						FilesUtil.copy( getBaseContext(), imageUri, destination );
						// The rotation is corrected in place before the thumbnail is made, so the
						// thumbnail has the same orientation as the image.
						BitmapsUtil.correctImageRotation( fullPath );
						// A receipt is inserted and shown only when thumbnail creation returns
						// true; otherwise the copied file stays and nothing is displayed.
						if( BitmapsUtil.createBitmapThumb( fullPath, Configurations.PICTURES_THUMB_WIDTH, Configurations.PICTURES_THUMB_HEIGHT ) )
						{
							ReceiptPicture newReceipt = new ReceiptPicture( fileName, Configurations.PICTURES_EXTENSION );
							database.insert( newReceipt );
							receiptPicture = newReceipt;
							displayReceipt();
						}

					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
				}
				// Runs on every path, including a null URI or a failed copy, so the non-cancelable
				// dialog always closes.
				progressDialog.dismiss();
			}
		} ).start();
	}

}
