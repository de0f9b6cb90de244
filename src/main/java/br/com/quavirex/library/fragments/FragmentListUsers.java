/*
 * Shows the stored users in a ListView, filled by a private ArrayAdapter from User.List(), and
 * lets the user pick, edit, delete or add a user. Long-pressing a row builds a context menu whose
 * items report back to onMenuItemClick by item id. Picking a row sends that user's id through the
 * inherited onRequestKillFragmentandActivityRefresh callback and then goes back. The edit and add
 * paths both pass that same callback to a new FragmentUser, which replaces the content container.
 * After a delete or any activity result, the list is reloaded by building a new adapter rather
 * than by changing the old one.
 */
package br.com.quavirex.library.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;

public class FragmentListUsers extends BaseFragment implements
MenuItem.OnMenuItemClickListener,
AdapterView.OnItemClickListener {
	/**
	 * MENU_DELETE is derived from MENU_EDIT so the two context menu ids can never be equal.
	 */
	private static final int MENU_EDIT = 0;
	private static final int MENU_DELETE = MENU_EDIT + 1;
	private static final int LISTUSER_ACTIVITY = 0;

	private ListView lv;
	private UserListAdaptor adaptor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_listusers, null);

		lv = (ListView) view.findViewById(android.R.id.list);
		// Passing 0 as the resource works because getView inflates its own row layout instead of
		// using ArrayAdapter's default row.
		adaptor = new UserListAdaptor(getActivity(), 0, User.List());
		lv.setAdapter(adaptor);

		// Once registered, a long press calls onCreateContextMenu with an AdapterContextMenuInfo
		// that holds the row position.
		registerForContextMenu(lv);

		lv.setOnCreateContextMenuListener(this);
		lv.setOnItemClickListener(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.Users));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the menu is opened from a row of the ListView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		User user = adaptor.getItem(info.position);

		menu.setHeaderTitle(user._name);

		// Each item gets this fragment as its click listener, so a selection arrives in
		// onMenuItemClick.
		MenuItem item = menu.add(0, MENU_EDIT, 0, getString(R.string.edit));
		item.setOnMenuItemClickListener(this);
		if (adaptor.getCount() > 1) // nao permitir apagar ultimo usuario
			menu.add(0, MENU_DELETE, 1, getString(R.string.delete))
			.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_EDIT: {
			// The menu info carries the position of the long-pressed row, so the user is looked up
			// again here.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			User user = adaptor.getItem(info.position);

			Bundle args = new Bundle();
			// Edit sends AddUser false together with the user's id, while the add path in
			// onOptionsItemSelected sends AddUser true and no id.
			args.putBoolean("AddUser", false);
			args.putInt("user_id", user._id);
			FragmentUser fragmentUser = new FragmentUser();
			fragmentUser.setArguments(args);
			// Passing the callback on lets FragmentUser notify the same listener this list was
			// given.
			fragmentUser.onRequestKillFragmentandActivityRefresh = this.onRequestKillFragmentandActivityRefresh;
			
			
			// addToBackStack means Back returns to this list.
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragcontent_container, fragmentUser, "fragusers")
			.addToBackStack(null)
			.commit();
			
		}
		break;
		case MENU_DELETE: {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			final User user = adaptor.getItem(info.position);

			final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle(getActivity().getString(R.string.confirm));
			alert.setMessage("Confirms exclusion of " + user._name + "?");

			alert.setButton(
					getString(android.R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the delete, a new adapter is built from a fresh User.List(),
							// so the field and the ListView both show the list without the deleted
							// user.
							user.Excluir();
							adaptor = new UserListAdaptor(getActivity(), 0,
									User.List());
							lv.setAdapter(adaptor);
						}

					});

			alert.setButton2(
					getString(android.R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// Choosing No only closes the dialog, and nothing is deleted.
					alert.dismiss();
				}

			} );
			
			alert.show();

		}
		break;

		}
		// Every item id returns true, which marks the click as handled.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes the adapter directly, and getItemId returns that same
		// position.
		User userselected = adaptor.getItem(position);

		Bundle data = new Bundle();
		data.putInt("user_id", userselected._id);
		

		// With no callback set, the selection goes nowhere and the fragment just goes back.
		if(onRequestKillFragmentandActivityRefresh != null)
			onRequestKillFragmentandActivityRefresh.onRequest(data);
		
		goBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result reloads the list, whatever the request or result code.
		update();
	}

	public void update() {
		// This needs lv, which is only set in onCreateView, so it must not be called before the
		// view exists.
		adaptor = new UserListAdaptor(getActivity(), 0, User.List());
		lv.setAdapter(adaptor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This hides the activity's menusystem group while this fragment's menu is shown. Any
		// exception from that call is ignored.
		try{menu.setGroupVisible(R.id.menusystem, false);}catch(Exception e){}
		
		inflater.inflate(R.menu.menu_users, menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Only the add-user item is handled here, and every item is still passed on to super.
		if(item.getItemId() == R.id.menu_add_user)
		{
			fireTrackerEvent("Add User");
			
			Bundle args = new Bundle();
			args.putBoolean("AddUser", true);
			FragmentUser fragmentUser = new FragmentUser();
			fragmentUser.setArguments(args);
			fragmentUser.onRequestKillFragmentandActivityRefresh = this.onRequestKillFragmentandActivityRefresh;
			
			
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragcontent_container, fragmentUser, "fragusers")
			.addToBackStack(null)
			.commit();
		}
		return super.onOptionsItemSelected(item);
	}

	public void fireTrackerEvent(String label) {
		trackEvent("Users", "Click", label);
	}
	// //////////////////////////////////////////////////////
	// PRIVATE CLASSES
	// //////////////////////////////////////////////////////

	private class UserListAdaptor extends ArrayAdapter<User> {

		/**
		 * This is the same list handed to super; getCount returns 0 and getItem returns null when
		 * it is null.
		 */
		private ArrayList<User> lista = null;

		public UserListAdaptor(Context context, int textviewid,
				ArrayList<User> lista) {
			super(context, textviewid, lista);
			this.lista = lista;
		}

		@Override
		public int getCount() {
			return lista != null ? lista.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position itself.
			return position;
		}

		@Override
		public User getItem(int position) {
			return lista != null ? lista.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			Viewholder holder;

			User user = lista.get(position);

			// A recycled row is reused, and a new row is inflated only when none is given.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.user_item_list, null);
			}

			// The holder is kept in the view's tag, so the findViewById lookups run once per
			// inflated row.
			holder = (Viewholder) view.getTag();

			if (holder == null) {

				holder = new Viewholder();
				holder.tvname = (TextView) view
						.findViewById(R.id.user_item_tvname);
				holder.tvbirthdate = (TextView) view
						.findViewById(R.id.user_item_tvbirthdate);
				holder.tvheight = (TextView) view
						.findViewById(R.id.user_item_tvheight);
				holder.tvsex = (TextView) view.findViewById(R.id.user_item_tvsex);
				holder.tvgoalweight = (TextView) view
						.findViewById(R.id.user_item_tvgoalweight);
				holder.tvgoalbodyfat = (TextView) view
						.findViewById(R.id.user_item_tvgoalbodyfat);

				view.setTag(holder);

			}

			// Popula a lista

			holder.tvname.setText(user._name);

			// The birthdate is formatted in the device's medium date format.
			holder.tvbirthdate.setText(DateFormat
					.getMediumDateFormat(getActivity()).format(user._birthdate));

			holder.tvheight.setText(Util.DoubleToString(user._height, 2));

			// Only the value "1" gives the male label; any other value, including null, shows the
			// short_woman string.
			if (TextUtils.equals(user._sex, "1"))
				holder.tvsex.setText(getString(R.string.short_male));
			else
				holder.tvsex.setText(getString(R.string.short_woman));

			// For example, a goal of 70 shows as "70.00" (per DoubleToString with 2) followed by
			// the weight unit for the user's unit setting.
			holder.tvgoalweight.setText(Util.DoubleToString(user._goalweight, 2) + " " +
					UNITS.WeightUnit(user._userunit));

			holder.tvgoalbodyfat.setText(Util
					.DoubleToString(user._goalbodyfatperc, 2));

			return view;
		}

		private class Viewholder {
			TextView tvname;
			TextView tvbirthdate;
			TextView tvheight;
			TextView tvsex;
			TextView tvgoalweight;
			TextView tvgoalbodyfat;
		}

	}
}
