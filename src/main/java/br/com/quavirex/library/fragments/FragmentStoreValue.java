/*
 * Records one numeric value for a tracker type on a chosen day, with an optional label and an
 * optional camera photo, either as a new entry or as a replacement for an existing one.
 * onCreateView reads the arguments and loads the TrackerConfig and the latest Tracker. It then
 * shows one of two inputs: a Gallery of numbers when the config's range minimum and maximum
 * differ, or a typed EditText limited by onKey, afterTextChanged, a digits key listener and a
 * length filter. The menu Save item and the keyboard Done action both call savevalue, which checks
 * the value, stores it, renames any photo, passes a result Bundle to the listener and goes back.
 * The chosen date lives in dtchanged, which the date picker, savevalue and photo naming all share,
 * and setRetainInstance keeps these fields across configuration changes.
 */
package br.com.quavirex.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.adaptors.NumberItemsAdapter;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.AlbumStorageDirFactory;
import br.com.quavirex.library.classes.BaseAlbumDirFactory;
import br.com.quavirex.library.classes.FroyoAlbumDirFactory;
import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.NumberItem;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentStoreValue extends BaseFragment implements View.OnClickListener, View.OnKeyListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {

	/**
	 * Tracker type key, taken from the arguments or from the edited tracker's config; used in
	 * lookups, analytics labels, result extras and the photo file name.
	 */
	private String Type;
	/**
	 * The date being recorded; savevalue uses only its year, month and day.
	 */
	private Calendar dtchanged;
	private Button btdate;
	private Spinner splabels;
	private EditText edvalue;
	/**
	 * Null means no label; the spinner listener replaces it, and the entry with id -2 stands for
	 * creating a new label.
	 */
	private Label selectedlabel;
	private TrackerConfig trackerConfig;
	private int user_id, user_userunit;
	/**
	 * True when the arguments contain an "Edit" key; savevalue then deletes the record at
	 * dtoriginal before storing the new one.
	 */
	private boolean EditTrack;
	private Tracker trackertoEdit;
	private Calendar dtoriginal;
	/**
	 * Analytics page name, replaced in onCreateView by the config's _page.
	 */
	private String Page="Not defined";

	// CAMERA
	private ImageButton btcamera;
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int ACTION_TAKE_PHOTO_S = 2;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Created on the first camera click, choosing the implementation by SDK level.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private Bitmap mImageBitmap;
	/**
	 * Path of the capture in progress; null when file setup failed or after onActivityResult has
	 * taken it.
	 */
	private String mCurrentPhotoPath;
    private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String BITMAP_FILE = "bitmapfile";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
	private ImageView imageView;
	/**
	 * Path of the last accepted photo; onDestroy deletes that file unless DataSaved is true.
	 */
	private String mPhotoPath;
	/**
	 * Set by savevalue after storing the value, so onDestroy keeps the photo.
	 */
	private boolean DataSaved=false;
	
	//Gallery
	private Gallery numbersgallery=null;

	/**
	 * Builds the form and loads all entry state. The config, type and edit flag must be set here
	 * before onStart, savevalue or the key handlers run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(this.getActivity(), "FragmentStoreValue", "onCreateView: Bundle="+(savedInstanceState!=null?"NOT NULL":"NULL"));

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_storevalue_layout, null);

		// Pega os argumentos
		Bundle extras = getArguments();
		// With no arguments the method returns null and none of the fields below are set.
		if (extras == null) {
			view=null;
		}
		else
		{

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		// Botoes
		btdate = (Button) view.findViewById(R.id.storevalue_btdate);
		btdate.setOnClickListener(this);

		// Campos
		edvalue = (EditText) view.findViewById(R.id.storevalue_edvalue);

		// CAMERA
		btcamera=(ImageButton) view.findViewById(R.id.storevalue_btcamera);
		// The camera button starts hidden, but its click handler is still attached.
		btcamera.setVisibility(View.GONE);
		btcamera.setOnClickListener(this);
		imageView=(ImageView) view.findViewById(R.id.storevalue_imageview);
		
		// Eventos
		btdate.setText(android.text.format.DateFormat.getMediumDateFormat(this.getActivity()).format(Calendar.getInstance().getTime()));
		// Retained: a date picked before a rotation is kept, not reset to today.
		boolean retained = dtchanged != null;
		if (!retained) setCurrentDateOnView(); // Seta a data atual no controle
		else btdate.setText(android.text.format.DateFormat.getMediumDateFormat(this.getActivity()).format(dtchanged.getTime()));
		edvalue.setOnKeyListener(this);
		edvalue.addTextChangedListener(this);
		edvalue.setOnEditorActionListener(this);

		selectedlabel = null;
		splabels = (Spinner) view.findViewById(R.id.storevalue_splabeltrack);
		splabels.setAdapter(Label.spinneradapter(getActivity()));
		splabels.setOnItemSelectedListener(this);

		// Define o UserID
		user_userunit = User.get_userunit(getLastUser_id());
		this.user_id = getLastUser_id();

		// Verifica se eh EDICAO
		EditTrack = extras.containsKey("Edit");
		// Edit mode loads the record by IDTracker, then takes the config and Type from it instead
		// of from the arguments.
		if (EditTrack) {
			trackertoEdit = Tracker.getTrackerbyID(extras.getInt("IDTracker"), user_userunit);
			trackerConfig = trackertoEdit._config;
			dtoriginal = Calendar.getInstance();
			dtoriginal.setTime(trackertoEdit._date);
			Type = trackerConfig._type;
		} else {
			// Recupera o Tracker selecionado para poder buscar seus dados
			trackerConfig = TrackerConfig.get_trackerconfig(getActivity(), extras.getString("Type"), user_userunit);
			Type = extras.getString("Type");
		}

		// Analytics events from here on use the config's page name.
		Page=trackerConfig._page;
		
		// Busca o ultimo Valor
		Tracker lastTracker = Tracker.lastTracker(user_id, Type, user_userunit);

		((TextView) view.findViewById(R.id.storevalue_tvtitlevalue)).setText(trackerConfig._title);
		((TextView) view.findViewById(R.id.storevalue_tvunit)).setText("(" + trackerConfig._unit + ")");

		// The last-value panel shows only when the type has a stored record; the field hint shows
		// that value, or the edited record's value in edit mode.
		if (lastTracker != null) {
			((LinearLayout) view.findViewById(R.id.storevalue_lllastvalue)).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.storevalue_tvlastvalue)).setText(Util.DoubleToString(lastTracker._value, lastTracker._config._decimaldigits) + " " + lastTracker._config._unit);

			Calendar c = Calendar.getInstance();
			c.setTime(lastTracker._date);

			// In edit mode the date line and the date button show the edited record's date rather
			// than the latest record's date.
			if (EditTrack) {
				// Se tiver EditTrack
				// coloca os dados do registro a ser editado
				c.setTime(trackertoEdit._date);
				if (!retained) {
					dtchanged.setTime(c.getTime());
					btdate.setText(android.text.format.DateFormat.getMediumDateFormat(this.getActivity()).format(c.getTime()));
				}

				// Recupera o indice do label e seta ele como selecionado
				int labelid = trackertoEdit._labelid;
				// Looks through the adapter items except the last; on a match it stores the label
				// and selects that row, and with no match the spinner keeps its current row.
				for (int i = 0; i < splabels.getAdapter().getCount() - 1; i++) {
					if (((Label) splabels.getAdapter().getItem(i))._id == labelid) {
						selectedlabel = (Label) splabels.getAdapter().getItem(i);
						splabels.setSelection(i);
						break;
					}
				}

				edvalue.setHint(Util.DoubleToString(trackertoEdit._value, trackertoEdit._config._decimaldigits));

			} else {
				edvalue.setHint(Util.DoubleToString(lastTracker._value, lastTracker._config._decimaldigits));
			}

			((TextView) view.findViewById(R.id.storevalue_tvlastdate)).setText(android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(c.getTime()) + " - " + android.text.format.DateFormat.format("EEEE", c.getTime()));

		} else {
			((LinearLayout) view.findViewById(R.id.storevalue_lllastvalue)).setVisibility(View.GONE);

		}

		// Define os numeros validos para Digitacao, caso tenha
		String digits = trackerConfig._digits;
		// An empty digits string leaves the field's default key listener in place.
		if (!TextUtils.isEmpty(digits)) {
			edvalue.setKeyListener(DigitsKeyListener.getInstance(digits));
		}

		// Define o Maximo Comprimento do Numero, caso tenho
		int maxlenght = trackerConfig._maxlenght;
		// A value of -1 or less means no length limit; setFilters replaces the field's existing
		// filters.
		if (maxlenght > -1) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxlenght);
			edvalue.setFilters(FilterArray);
		}

		// Define se a entrada de dados sera por Deslizar (Gallery) ou Digitacao
		if (trackerConfig._range_minvalue != trackerConfig._range_maxvalue) {
			// Trata dados do Gallery
			numbersgallery = (Gallery) view.findViewById(R.id.storevalue_numbersgallery);
			view.findViewById(R.id.storevalue_llsliderinput).setVisibility(View.VISIBLE);
			view.findViewById(R.id.storevalue_llmanualinput).setVisibility(View.GONE);

			// A tracker ID outside the three cases leaves both colors at 0.
			int backgroundcolor = 0;
			int textcolor = 0;
			// Estabele as cores de acordo com Tracker
			switch (trackerConfig._trackerID) {
				case Tracker.Tracker_Body:
					backgroundcolor = this.getResources().getColor(R.color.novo_verde);
					textcolor = this.getResources().getColor(R.color.preto);
					break;
				case Tracker.Tracker_Health:
					backgroundcolor = this.getResources().getColor(R.color.novo_laranja);
					textcolor = this.getResources().getColor(R.color.preto);
					break;
				case Tracker.Tracker_Fitness:
					backgroundcolor = this.getResources().getColor(R.color.novo_vermelho);
					textcolor = this.getResources().getColor(R.color.branco);
					break;
			}

			numbersgallery.setAdapter(new NumberItemsAdapter(getActivity(), trackerConfig._range_minvalue, trackerConfig._range_maxvalue, trackerConfig._range_stepbyvalue, trackerConfig._decimaldigits, backgroundcolor, textcolor));

			double pos;
			// Seleciona o valor no Gallery
			if (EditTrack) {
				// The position is the value's distance from the range minimum divided by the step.
				pos = (trackertoEdit._value - trackerConfig._range_minvalue) / trackerConfig._range_stepbyvalue;
			} else if (lastTracker == null) {
				pos = (trackerConfig._range_defaultvalue - trackerConfig._range_minvalue) / trackerConfig._range_stepbyvalue;
			} else {
				pos = (lastTracker._value - trackerConfig._range_minvalue) / trackerConfig._range_stepbyvalue;
			}

			// Rounds to the nearest whole position: a value of 72.3 with minimum 40 and step 0.5
			// gives 64.6, which becomes position 65.
			pos = (double) Math.round(1.0 * pos) / 1.0;

			numbersgallery.setSelection((int) pos);

		} else {
			// Null marks typed mode for savevalue.
			numbersgallery=null;
			// Esconde e deixa o foco para o teclado
			view.findViewById(R.id.storevalue_llsliderinput).setVisibility(View.GONE);
			// Focus goes to the field so the keyboard shown below targets it.
			edvalue.requestFocus();

			// Mostra o SoftInputPane
			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Manual input opens the keyboard for the field once it is attached. Showing (not
			// toggling) keeps an open keyboard open, and an implicit show closes with the screen.
			edvalue.post(new Runnable() {
				public void run() { imm.showSoftInput(edvalue, InputMethodManager.SHOW_IMPLICIT); }
			});
		}
		
		}

		return view;
	}

	/**
	 * Needs trackerConfig from onCreateView; the title is the config's title and the subtitle is
	 * the last user's name.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Configura o titulo
		setTitle(trackerConfig._title);
		setSubTitle(User.get_name(getLastUser_id()));
	}

	// Pega a data atual para o controle
	public void setCurrentDateOnView() {
		dtchanged = Calendar.getInstance();
		dtchanged.setTime(Calendar.getInstance().getTime());
	}

	private DatePickerDialog datedialog;

	@Override
	public void onClick(View v) {

		// Opens the picker on dtchanged's year, month and day; the picker's listener replaces
		// dtchanged.
		if (v == btdate) {

			Calendar dt = Calendar.getInstance();
			dt.setTime(dtchanged.getTime());

			datedialog = new DatePickerDialog(getActivity(), btdatedatasetlistener, dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));
			datedialog.show();			
		} else if (v == btcamera) {
		    if (mAlbumStorageDirFactory == null) {
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		        } else {
		            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		        }
		    }

	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        
	            // If the file cannot be set up, the path is cleared and the camera still opens
	            // without EXTRA_OUTPUT; onActivityResult then ignores the result because the path
	            // is null.
	            try {
					File photoFile = setUpPhotoFile();
					mCurrentPhotoPath = photoFile.getAbsolutePath();
		            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				} catch (IOException e) {
					e.printStackTrace();
					mCurrentPhotoPath = null;
				}	        		        
	        startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_S);
	     }		
	}

	private String getAlbumName() {
	    return getString(R.string.app_name);
	}

	/**
	 * Returns null when external storage is not mounted, or when mkdirs fails and the directory
	 * does not exist; a failed mkdirs on an existing directory still returns it.
	 */
	private File getAlbumDir() {
	    File storageDir = null;

	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

	        storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

	        if (storageDir != null) {
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    Log.d(this.getActivity() ,"CameraSample", "failed to create directory");
	                    return null;
	                }
	            }
	        }
	        
	    } else {
	        Log.v(this.getActivity(), getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
	    }

	    return storageDir;
	}

	/**
	 * The name uses Type and dtchanged as yyyyMMdd, so one type on one day always maps to the same
	 * file name; with a null album dir, File(null, name) yields a path relative to the working
	 * directory.
	 */
	private File createImageFile() throws IOException {
		//Pega a data
		String timeStamp = android.text.format.DateFormat.format("yyyyMMdd", dtchanged).toString();
		String imageFileName = JPEG_FILE_PREFIX + Type + "_" + timeStamp + JPEG_FILE_SUFFIX;		
		File albumF = getAlbumDir();
		return new File(albumF, imageFileName);
		}

	private File setUpPhotoFile() throws IOException {
		File photoFile = createImageFile();
		mCurrentPhotoPath = photoFile.getAbsolutePath();
		return photoFile;
		}

	/**
	 * Checks the input, stores the value, reports the result and leaves the fragment; a rejected
	 * value shows a toast and keeps the form open.
	 */
	private void savevalue() {

		int year = dtchanged.get(Calendar.YEAR);
		int month = dtchanged.get(Calendar.MONTH);
		int day = dtchanged.get(Calendar.DAY_OF_MONTH);

		Double value=0.0;
		
		// Testa se digitou o valor
		if (numbersgallery==null){
			try {
				// Empty or non-numeric text throws NumberFormatException, which shows a toast and
				// stops the save.
				value = Double.valueOf(edvalue.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
				return;
			} 
		}
		else
		{
			NumberItem numberItemselected = (NumberItem) numbersgallery.getSelectedItem();
			value = numberItemselected.value;
		}
		
		// Arredonda
		value = Util.Round(value, trackerConfig._decimaldigits);

		// Nao toleramos VALOR=0 (ZERO) !
		if (value <= 0.00) {
			Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
			return;
		}

		// Keeps the picked day but takes the time of day from the current instant.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);

		// Se eh Edit...
		if (EditTrack) {
			// Deleta o Tracker antigo
			Tracker.Delete(user_id, Type, dtoriginal.getTime());
		}

		// Salva o novo
		Tracker.trackValue(user_id, Type, c.getTime(), value, selectedlabel);

		// Monta o BUNDLE e retorna para a Activity
		Intent data = new Intent();
		data.putExtra("ReturnedDateInMillis", c.getTimeInMillis());
		data.putExtra("ReturnedValue", value);
		if (selectedlabel != null) {
			data.putExtra("LabelID", selectedlabel._id);
		} else {
			data.putExtra("LabelID", 0);
		}
		data.putExtra("requestCode", getArguments().getInt("requestCode"));
		data.putExtra("Type", Type);

		if (trackerConfig != null) {
			data.putExtra("TrackerID", trackerConfig._trackerID);
		}

		// Registra o evento
		fireTrackerEvent("Save - " + Type);
		
		DataSaved=true;
		// The photo is renamed to the name built from the saved date, so a date picked after the
		// shot still matches the stored record.
		if (mPhotoPath!=null) {
			File photo=new File(mPhotoPath);
			Log.d(this.getActivity(), "FragmentStoreValue", "savevalue: photo.exists()="+(photo.exists()?"YES":"NO"));
			if (photo.exists()) {
				try {
					photo.renameTo(createImageFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d(this.getActivity(), "FragmentStoreValue", "savevalue: Photo renamed");
			}
		}


		// The listener gets a copy of the extras before goBack closes the fragment.
		Bundle bundle = new Bundle();
		bundle.putAll(data.getExtras());
		if (this.onRequestKillFragmentandActivityRefresh != null) {
			this.onRequestKillFragmentandActivityRefresh.onRequest(bundle);
		}

		goBack();
	}

	/**
	 * Returning true consumes the key. Delete and back always pass; a second dot is consumed; with
	 * 1 decimal digit and text "12.5", a key typed after the dot is consumed because ".5" has
	 * length 2.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean aborta = false;
	    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    	return aborta;
	    }

		String str = edvalue.getText().toString();

		// Trata se jah EXISTE '.'
		if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_DOT || event.getKeyCode() == KeyEvent.KEYCODE_PERIOD) {
			if (str.indexOf(".") < 0) {
				aborta = false;
			} else {
				aborta = true;
			}
		}

		// Trata se tem mais de 2 casas decimais
		if (aborta==false){
			int indexOFdec=str.indexOf(".");
			if (indexOFdec>=0){
				String str_pos_ponto=str.substring(indexOFdec);
				// The substring includes the dot, so ".55" has length 3. Once the config's decimal
				// digits follow the dot, further keys typed after the dot are consumed; the integer
				// part stays editable.
				if (str_pos_ponto.length()>trackerConfig._decimaldigits && edvalue.getSelectionStart()>indexOFdec){
					aborta=true;
				}
			}
		}
		return aborta;
	}

	/**
	 * A leading dot clears the field. Text such as "12.3.4" splits into "12." and "3.4" and
	 * becomes "12.3", dropping everything from the second dot on; the setText call runs this
	 * method again, which then finds one dot and stops.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str=s.toString();
		// Testa se colocou mais de um ponto
		int indexOFdec = str.indexOf(".");
		if (indexOFdec == 0) {
			edvalue.setText("");
		} else if (indexOFdec >= 0) {
			// a partir do ponto
			String str_pre_ponto = str.substring(0, indexOFdec + 1);
			String str_pos_ponto = str.substring(indexOFdec + 1);

			// Procura o '.' (outro ponto) no restante
			// da string
			int index2OFdec = str_pos_ponto.indexOf(".");
			// se encontrou o '.'...
			if (index2OFdec >= 0) {
				// Pega o texto pre outro PONTO... com outro ponto da string
				String str_pre_outro_ponto = str_pos_ponto.substring(0, index2OFdec);
				// Monta a string correta
				String str_correta_soh_com_um_ponto = str_pre_ponto + str_pre_outro_ponto;
				// Altera o edittext
				edvalue.setText(str_correta_soh_com_um_ponto);
				edvalue.setSelection(edvalue.getText().length());
			}
		}
	}

    /**
     * Replaces dtchanged with a new calendar on the picked day, keeping the current time of day,
     * and updates the button text.
     */
    private DatePickerDialog.OnDateSetListener btdatedatasetlistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dtchanged = Calendar.getInstance();
			dtchanged.set(year, monthOfYear, dayOfMonth);
			btdate.setText(android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));
			datedialog.dismiss();
        }
    };
    
    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Sends the analytics event under the current Page with the action "Click".
	 */
	public void fireTrackerEvent(String label)
	{
		trackEvent(Page, "Click", label);		
	}

	/**
	 * Done starts a save; returning false lets the editor's default handling continue.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 	{
		switch(actionId){
		case EditorInfo.IME_ACTION_DONE:
			savevalue();
			return false;
		default:
			return false;}
		}
	
	/**
	 * Choosing the -2 entry opens a dialog for a new label name. A non-blank name that
	 * Label.TestaDescricao reports as not existing creates the label, reloads the adapter and
	 * selects the position one past the label's index in Label.List().
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedlabel = (Label) parent.getSelectedItem();
		// Nova label...
		if (selectedlabel._id == -2) {
			fireTrackerEvent(Page + " - " + "Add Label");
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(getString(R.string.NewLabel));
			alert.setMessage(getString(R.string.type_label_description));
			// Set an EditText view to get user input
			final EditText input = new EditText(getActivity());
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();

					// Valida se digitou algo
					if (!TextUtils.isEmpty(value.toString().trim())) {
						if (Label.TestaDescricao(0, value) == false) {
							
							// Se nao existe cria e joga no spinner
							selectedlabel = Label.CreateNewLabel(value);
							
							// Pega a nova lista de labels incluindo a
							// nova...
							ArrayList<String> list = new ArrayList<String>();
							ArrayList<Label> labels = Label.List();
							for (Label label : labels) {
								list.add(label._description);
							}

							// Configura o ultimo item criado como
							// selecionado
							int i = list.indexOf(selectedlabel._description);

							splabels.setAdapter(Label.spinneradapter(getActivity()));
							splabels.setSelection(i + 1);

							fireTrackerEvent(Page + " - " + "Label Added");

						} else {
							// For a name that already exists, the label is cleared, the adapter
							// reloaded and a toast asks for another name.
							selectedlabel = null;
							splabels.setAdapter(Label.spinneradapter(getActivity()));
							Toast.makeText(getActivity(), R.string.enter_another_name, Toast.LENGTH_SHORT).show();
						}
					}

				}
			});

			alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			// Whatever closes the dialog (cancel, back, a blank name) without a label chosen moves
			// the spinner off the new-label entry, so its -2 placeholder is never saved.
			alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (selectedlabel != null && selectedlabel._id == -2) splabels.setSelection(0);
				}
			});
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Retaining the instance keeps dtchanged and the other fields across rotation, which is what
	 * the retained check in onCreateView relies on.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		Log.d(this.getActivity(), "FragmentStoreValue", "onCreate: Bundle="+(savedInstanceState!=null?"NOT NULL":"NULL"));
	    this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

	/**
	 * Hides the system menu group when present, ignoring any exception, and adds the save and
	 * cancel items.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
       try{menu.setGroupVisible(R.id.menusystem,false);}
       catch (Exception ex){}

       inflater.inflate(R.menu.menu_save_cancel, menu);
    }

	/**
	 * Deletes a photo that was never saved, then recycles the preview bitmap.
	 */
	@Override
	public void onDestroy() {
		Log.d(this.getActivity(), "FragmentStoreValue", "onDestroy: DataSaved="+(DataSaved?"YES":"NO"));
		if (!DataSaved && mPhotoPath!=null){
			File photo=new File(mPhotoPath);
			Log.d(this.getActivity(), "FragmentStoreValue", "onDestroy: photo.exists()="+(photo.exists()?"YES":"NO"));
			if (photo.exists()){
				photo.delete();
				Log.d(this.getActivity(), "FragmentStoreValue", "onDestroy: Photo Deleted");
			}
		}
		if (mImageBitmap!=null){
			mImageBitmap.recycle();
		}
		mImageBitmap=null;
		super.onDestroy();
	}
	
	/**
	 * Cancel calls the listener with a null bundle and goes back; Save goes through savevalue,
	 * which stays on the form when validation fails.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	       // Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_cancel) {
            fireTrackerEvent("Cancel - " + Type);
            if (this.onRequestKillFragmentandActivityRefresh != null) {
            	this.onRequestKillFragmentandActivityRefresh.onRequest(null);
  			}
            goBack();
		} else if (id == R.id.menu_save) {
			savevalue();
		}
		
        return super.onOptionsItemSelected(item);
	}

	/**
	 * First decodes only the image bounds, then samples by the smaller size ratio: a 3264x2448
	 * photo in a 400x300 view gives min(8, 8) = 8 with integer division.
	 */
	private void setPic() {

		/* There isn't enough memory to open up more than a few camera photos, so pre-scale the target bitmap into which the file is decoded */

		/* Get the size of the ImageView */
		int targetW = imageView.getWidth();
		int targetH = imageView.getHeight();

		/* Get the size of the image */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;
		if ((targetW > 0) || (targetH > 0)) {
			scaleFactor = Math.min(photoW/targetW, photoH/targetH);	
		}

		/* Set bitmap options to scale the image decode target */
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		/* Decode the JPEG file into a Bitmap */
		mImageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		/* Associate the Bitmap to the ImageView */
		imageView.setImageBitmap(mImageBitmap);
		imageView.setVisibility(View.VISIBLE);
		}
	
	/**
	 * Only a successful capture with a prepared path is shown; the path then moves to mPhotoPath,
	 * which savevalue and onDestroy act on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
			case ACTION_TAKE_PHOTO_S:{
				if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath!=null) {
					setPic();
					mPhotoPath=mCurrentPhotoPath;
					mCurrentPhotoPath=null;
				}
				break;

			} // ACTION_TAKE_PHOTO_S
	    } // switch
	}
	
	/**
	 * Restores the preview bitmap, photo path and visibility before calling super; it uses the
	 * imageView set in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(this.getActivity(), "FragmentStoreValue", "onActivityCreated: Bundle="+(savedInstanceState!=null?"NOT NULL":"NULL"));
		// Restore state
		if (savedInstanceState != null) {
			mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
			mPhotoPath=savedInstanceState.getString(BITMAP_FILE);
			imageView.setImageBitmap(mImageBitmap);
			imageView.setVisibility(savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ? ImageView.VISIBLE : ImageView.INVISIBLE);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The visibility flag is true only when a preview bitmap exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
		outState.putString(BITMAP_FILE, mPhotoPath);
		outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null) );
		super.onSaveInstanceState(outState);
	}

}
