/*
 * Supplies the action bar's user list from the ArrayAdapter's own item list, which the constructor
 * leaves empty, so items arrive through the inherited add methods. The closed view stacks a fixed
 * title over the selected user's _name, while each dropdown row shows that User's toString().
 */
package br.com.quavirex.library.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quavirex.library.classes.User;

public class ActionBarUsersAdapter extends ArrayAdapter<User> {

 // passar as properties para o construtor dessa classe
 private Context mcontext;
 private int mtextViewResourceId;

 public ActionBarUsersAdapter(Context context, int textViewResourceId){
  super(context, textViewResourceId);
  mcontext = context;
  mtextViewResourceId = textViewResourceId;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
	 // A new view tree is built on every call, and convertView is never reused.
	 TextView tvtitle = new TextView(mcontext);
	 tvtitle.setText("BHF Tracker");
     TextView tvuser = new TextView(mcontext);
     tvuser.setText(getItem(position)._name);

     LinearLayout linearLayout = new LinearLayout(mcontext);
     linearLayout.setOrientation(LinearLayout.VERTICAL);
     linearLayout.addView(tvtitle);
     linearLayout.addView(tvuser);
     return linearLayout;
 }
 
 @Override
 public View getDropDownView(int position, View convertView, ViewGroup parent) {
	 TextView tvuser = new TextView(mcontext);
     tvuser.setText(getItem(position).toString());
     return tvuser;
 }
 
}
