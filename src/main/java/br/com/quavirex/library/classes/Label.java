/*
 * Holds a label id and description, and forwards lookup, listing, saving, duplicate checks and
 * deletion to LabelDB. The static helpers wrap the stored list in Android adapters: a plain list
 * adapter, a spinner adapter framed by two sentinel entries, and a BaseAdapter over a list the
 * caller supplies. The two ArrayAdapters show each label through toString, which returns the
 * description.
 */
package br.com.quavirex.library.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.classesDB.LabelDB;

import java.util.ArrayList;
import java.util.List;

public class Label {
	public int _id;
	public String _description;
	
	/**
	 * ArrayAdapter renders each item with toString, so this is the text shown in list and spinner
	 * rows.
	 */
	public String toString() {
		return _description;
	}
	
	public static Label get(int labelid)
	{
		return LabelDB.get(labelid);
	}

    public static String getDescription(int labelid)
    {
        return LabelDB.getDescription(labelid);
    }

    public static ArrayList<Label> List()
	{
		return LabelDB.List();
	}

	public void Persistir() {
		LabelDB.Persistir(this);
	}
	
	public void Excluir() {
		LabelDB.Excluir(this);
	}

	/**
	 * The label starts with id 0 and is saved at once through LabelDB.Persistir; the same instance
	 * is returned after that call.
	 */
	public static Label CreateNewLabel(String descricao) {
		Label label = new Label();
		label._id = 0;
		label._description = descricao;
		label.Persistir();
		return label;
	}
	
	public static boolean TestaDescricao(int _id, String descricao) {
		return LabelDB.TestaDescricao(_id, descricao);
	}
	
	public static ArrayAdapter<Label> arrayAdapter(Context context)
	{
		ArrayAdapter<Label> arrayadapter = new ArrayAdapter<Label>(context,
                android.R.layout.simple_list_item_1);
		for (Label label : List()) {
			arrayadapter.add(label);
		}
		// The drop-down rows use the same one-line layout as the collapsed view.
		arrayadapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		return arrayadapter;
	}

	public static SpinnerAdapter spinneradapter(Context context)
	{
		ArrayAdapter<Label> arrayadapter = new ArrayAdapter<Label>(context,
                android.R.layout.simple_spinner_item);
		// Id -1 marks the leading no-label choice and id -2 marks the trailing new-label choice. A
		// caller must check for these ids before treating a selection as a stored label.
		Label labelselecione = new Label();
		labelselecione._id = -1;
		labelselecione._description = context.getResources().getString(R.string.no_label);
		arrayadapter.add(labelselecione);
		for (Label label : List()) {
			arrayadapter.add(label);
		}
		Label labelnovo = new Label();
		labelnovo._id = -2;
		labelnovo._description = context.getResources().getString(R.string.NewLabel);
        arrayadapter.add(labelnovo);
		arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return arrayadapter;
	}
	
	public static LabelsItensAdapter LabelsItensAdapter(Context context, List<Label> lista)
    {
        return new LabelsItensAdapter(context, lista);
    }
	
	/**
	 * Unlike the ArrayAdapters above, this adapter shows the caller's list as given and adds no
	 * sentinel entries.
	 */
	private static class LabelsItensAdapter extends BaseAdapter {

        private Context context;
        private List<Label> lista;

        public LabelsItensAdapter(Context context, List<Label> lista) {
            this.context = context;
            this.lista = lista;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Label getItem(int position) {
            return lista != null ? lista.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when Android passes one; otherwise it inflates the built-in
            // one-line layout, whose root is a TextView, so the cast holds.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(getItem(position)._description);
            return view;

        }
    }
	
}
