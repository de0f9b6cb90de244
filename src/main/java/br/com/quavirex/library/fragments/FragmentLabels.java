/*
 * Shows the labels returned by Label.List() in a ListView built in code. Tapping a row opens a
 * dialog that renames the label, deletes it, or cancels. Both changing actions persist through
 * Label and then call updateview, which rebuilds the adapter from storage so the list shows the
 * change.
 */
package br.com.quavirex.library.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Label;

/**
 * Lists the stored labels; tapping one renames or deletes it.
 */
public class FragmentLabels extends BaseFragment implements OnItemClickListener {

  private ListView list;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    list = new ListView(getActivity());
    // The standard list id lets code that looks up android.R.id.list find this view.
    list.setId(android.R.id.list);
    list.setOnItemClickListener(this);
    // updateview dereferences list, so it may only run after the field is assigned here.
    updateview();
    return list;
  }

  @Override
  public void onStart() {
    super.onStart();
    clearSubTitle();
  }

  @Override
  public void updateview() {
    list.setAdapter(Label.LabelsItensAdapter(getActivity(), Label.List()));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The label is final so the button listeners, which run later, can change and persist it.
    final Label label = (Label) parent.getItemAtPosition(position);
    final EditText input = new EditText(getActivity());
    input.setText(label._description);
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(getString(R.string.edit));
    alert.setMessage(getString(R.string.type_label_description));
    alert.setView(input);
    alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and the dialog closes
        // without saving.
        if (TextUtils.isEmpty(value)) return;
        // When Label.TestaDescricao reports true for this label's id and the new text, the rename
        // is refused with a toast and the stored label is left as it was.
        if (Label.TestaDescricao(label._id, value)) {
          Toast.makeText(getActivity(), R.string.enter_another_name, Toast.LENGTH_SHORT).show();
          return;
        }
        label._description = value;
        label.Persistir();
        updateview();
      }
    });
    alert.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        label.Excluir();
        updateview();
      }
    });
    // A null listener makes Cancel only dismiss the dialog.
    alert.setNegativeButton(getString(R.string.Cancel), null);
    alert.show();
  }
}
