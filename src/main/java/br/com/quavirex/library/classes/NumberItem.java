/*
 * Pairs a double with a digit count so that toString rounds the value to that many decimals.
 */
package br.com.quavirex.library.classes;

public class NumberItem {

    public double value;

    private int decimaldigits;

    public NumberItem(double _value, int _decimaldigits) {

        value = _value;
        decimaldigits = _decimaldigits;
    }


    public String toString() {
        // Builds 10^digits as text, for example "100" for 2, so 3.14159 becomes
        // round(314.159)/100, which is 3.14. More than nine digits overflows int and throws.
        String sfator = String.valueOf(1);
        for (int i = 0; i < decimaldigits; i++) {
            sfator += '0';
        }

        int fator = Integer.valueOf(sfator);
        double retvalue = (double) Math.round(value * fator) / fator;
        return String.valueOf(retvalue);
    }


}
