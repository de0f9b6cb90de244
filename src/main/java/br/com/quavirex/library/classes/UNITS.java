/*
 * Maps the unit setting, 0 for metric and 1 for imperial, to the suffixes shown with weight,
 * height and circumference values, and also holds a few fixed suffix constants. Skinfold and bone
 * units ignore the setting.
 */
package br.com.quavirex.library.classes;

import br.com.zenlalor.edutils.Util;

public class UNITS {
	
	public static final int METRIC_UNITS = 0;
	public static final int IMPERIAL_UNITS = 1;
	public static final String perc = "%";
	public static final String bmp = "bmp";
	public static final String mmHg = "mmHg";
	public static final String kcal = "kcal";

	public static String WeightUnit(int idxunit)
	{
		 String unit = "";
		 switch (idxunit) {
		case METRIC_UNITS:
			unit = "kg";
			break;
        case IMPERIAL_UNITS:
		    unit = "lbs";
		    break;
		// Any other index gives an empty suffix rather than an error.
		default:
			break;
		}
		return unit;
	}

	public static String WeighttoString(double weight, int idxunit, int decimalpoint)
	{
		// Joins the formatted number, a space and the suffix, so an unknown unit leaves a trailing
		// space.
		return Util.DoubleToString(weight, decimalpoint) + " " + UNITS.WeightUnit(idxunit);
	}
	
	public static String HeightUnit(int idxunit)
	{
		 String unit = "";
		 switch (idxunit) {
		case METRIC_UNITS:
			unit = "m";
			break;
        case IMPERIAL_UNITS:
		    unit = "fts";
		    break;
		default:
			break;
		}
		return unit;
	}
	
	public static String HeighttoString(double height, int idxunit)
	{
	  // Always uses two decimals, and an unknown unit returns an empty string with no number at
	  // all, unlike WeighttoString.
	  String hstring = "";
	  switch (idxunit) {
      case METRIC_UNITS:
          hstring = Util.DoubleToString(height, 2) + " m";
          break;
      case IMPERIAL_UNITS:
          hstring = Util.DoubleToString(height, 2) +" fts";
          break;
      default:
          break;
        }
      return hstring;
    }

	public static String CincuferencesUnit(int idxunit)
	{
		 String unit = "";
		 switch (idxunit) {
		case METRIC_UNITS:
			unit = "cm";
			break;
        case IMPERIAL_UNITS:
		    unit = "in";
		    break;
		default:
			break;
		}
		return unit;
	}

    /**
     * The unit setting is ignored here: skinfolds are always in mm, and BoneUnit always gives cm.
     */
    public static String SkinfoldUnit(int userunit)
    {
        return "mm";
    }

    public static String BoneUnit(int userunit)
    {
        return "cm";
    }
}
