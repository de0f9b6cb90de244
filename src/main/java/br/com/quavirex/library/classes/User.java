/*
 * Holds one user's profile in public fields and passes its storage and lookups on to UserDB.
 * CreateNewUser returns a user with default values that is not saved, and CreateUserDefault builds
 * a similar user and saves it at once. The id of the last user is kept in SharedPreferences under
 * "LastUser_id" and cached in two static fields; the static synchronized methods guard that cache
 * and the UserDB lookups with the same class lock. UsersAdapter loads every user and puts them
 * into an adapter for a dropdown.
 */
package br.com.quavirex.library.classes;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quavirex.library.R;
import br.com.quavirex.library.adaptors.ActionBarUsersAdapter;
import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.quavirex.library.classesDB.UserDB;

import java.util.ArrayList;
import java.util.Date;

public class User {
    public int _id ;
    public Date _birthdate;
    public Double _height;
    public String _name;
    public int _userunit;
    public String _sex;
    public Double _goalweight;
    public Double _goalbodyfatperc;

    /**
     * Cached copy of the stored "LastUser_id"; it is valid only while getlastuserid is true.
     */
    private static int _lastuserid;
    /**
     * Set once the cache has been loaded from preferences; setLastUser_id clears it.
     */
    private static boolean getlastuserid;

    public User() {
    }

    public static User CreateNewUser(Context context){
        User user = new User();

        // CreateNewUser does not set _name, so toString on this user returns null until a name is
        // given.
        user._id = 0;
        user._birthdate = new Date();
        user._height = (double)0;
        // The unit comes from a string resource parsed as an int, so a resource value that is not
        // numeric throws NumberFormatException here.
        user._userunit = Integer.valueOf(context.getString(R.string.default_user_unit));
        // "1" is the value that the version 4 schema script in BancoLocal writes in place of old
        // 'M' rows, so new users match migrated ones.
        user._sex = "1";
        user._goalweight = (double)0;
        user._goalbodyfatperc = (double)0;

        return user;
    }

    public static void CreateUserDefault(Context context){
        User user = new User();

        user._id = 0;
        user._birthdate = new Date();
        user._height = (double)0;
        user._name = "User 1";
        user._userunit = Integer.valueOf(context.getString(R.string.default_user_unit));
        user._sex = "1";
        user._goalweight = (double)0;
        user._goalbodyfatperc = (double)0;

        // Unlike CreateNewUser, this saves the user through UserDB straight away and returns
        // nothing.
        user.Persistir();
    }

    /**
     * Only the first call, or the first call after setLastUser_id, reads preferences; later calls
     * return the cached value.
     */
    public synchronized static  int getLastUser_id(Context context) {
        if (!getlastuserid) {
            SharedPreferences preferences = context.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
// caso as configurações ainda não estejam salvas, pegamos o valor padrão
            _lastuserid = preferences.getInt("LastUser_id", 1);
            getlastuserid = true;
        }
        return _lastuserid;
    }

    public static synchronized void setLastUser_id(Context context, int LastUser_id) {
        // Writes only when the id differs from the cached one, so repeating the same id does not
        // mark the database as changed. The cache takes the new id at once, so switching back
        // before any read is written too; clearing getlastuserid makes the next read reload the
        // value from preferences.
        if (_lastuserid != LastUser_id) {
            _lastuserid = LastUser_id;
            getlastuserid = false;
            SharedPreferences preferences = context.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("LastUser_id", LastUser_id);
            editor.commit();

            BancoLocal.setChanged();
        }
    }



    public void Persistir(){
        UserDB.Persistir(this);
    }

    public void Excluir(){
        UserDB.Excluir(this);
    }

    public static synchronized User Instanciar(int _id){
        return UserDB.Instanciar(_id);
    }

    public static ArrayList<User> List(){
        return UserDB.List();
    }

    /**
     * Users are added in the order UserDB.List returns them, and the same platform layout serves
     * both the closed spinner and its dropdown rows.
     */
    public static ActionBarUsersAdapter UsersAdapter(Context context){
        ArrayList<User> lista_users = List();

        ActionBarUsersAdapter dropdownUserAdapter = new ActionBarUsersAdapter(context,	android.R.layout.simple_spinner_dropdown_item);

        for (User user : lista_users) {
            dropdownUserAdapter.add(user);
        }
        dropdownUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dropdownUserAdapter;
    }

    public static int ValidaIDOuRetornaoMenor(int _id){
        return UserDB.ValidaIDOuRetornaoMenor(_id);
    }

    public static boolean TestaNome(int _id, String nome){
        return UserDB.TestaNome(_id, nome);
    }

    public static synchronized String get_name(int _id) {
        return UserDB.get_name(_id);
    }

    public static synchronized int get_userunit(int _id) {
        return UserDB.get_userunit(_id);
    }

    public static synchronized double get_userweightgoal(int _id){
        return UserDB.get_userweightgoal(_id);
    }


   @Override
    public String toString() {
        // Returns the raw name with no fallback, so a user without a name gives null.
        return this._name;
    }


    public static int Count(){
        return UserDB.Count();
    }

}
