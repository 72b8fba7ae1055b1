package cern.accsoft.commons.util.enums;

/**
 * Utiliity class for enumerations.
 */
public class EnumUtility {

	/**
	 * Only static methods are offered, so no instances are needed.
	 */
	private EnumUtility() {
		// hide the ctor
	}

	/**
	 * Method that will check if the current value to check for is contained in a certain system property.
	 * 
	 * @param propertyName the name of the property to check for presence of the value.
	 * @param valueToCheck the value we are checking for (in most cases a {@link Enum}.
	 * 
	 * @return <code>true</code> if the value can be found in the property; <code>false</code> otherwise.
	 */
	public static boolean checkPropertyValue(final String propertyName, final Enum<?> valueToCheck) {
		boolean result = false;
		String propertyValue = System.getProperty(propertyName);
		if (propertyValue != null) {
			// remove the spaces to have better comparison
			propertyValue = propertyValue.replaceAll(" ", "");
			// also convert to UPPERCASE
			propertyValue = propertyValue.toUpperCase();
			// split the value by ,
			String[] propertyValues = propertyValue.split(",");

			// Example: the property " dir, Gui " becomes "DIR,GUI", which matches DIR and GUI but
			// not CTX. An unset property gives false, and an entry ALL matches every value.
			for (String pValue : propertyValues) {
				// the wildcard matches any value
				if ((pValue.equals(EnumWildcard.ALL.toString().toUpperCase()))
						|| (pValue.equals(valueToCheck.toString().toUpperCase()))) {
					result = true;
					break;
				}
			}

		}
		return result;
	}

}
