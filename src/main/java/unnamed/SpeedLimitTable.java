/*
 * Holds a fixed table of speed limits as one JSON text and hands it out without parsing it. The
 * text is a top-level object with a "version" field and a "limits" array. Each array entry has
 * "iso", "country" and "state" fields, followed by one string field per road class. Reading the
 * limits is left to the caller, and the class itself neither parses nor checks the JSON. The class
 * is abstract and has only static members, so callers use it through the type and never create an
 * instance of it.
 */
package unnamed;

/**
 * Built-in table of default US speed limits per state and road class, as JSON.
 * Each road class value holds two speeds separated by '|'.
 */
public abstract class SpeedLimitTable {

	/**
	 * Every entry has the same keys in the same order, "country" is "United States" in every
	 * entry, and every non-empty speed is a number followed by " mph". A road-class value takes
	 * one of four shapes: both sides filled as "70 mph|65 mph", only the left as "55 mph|", only
	 * the right as "|25 mph", or the empty string. A reader splitting with String.split on an
	 * escaped bar gets one element for "55 mph|", because trailing empty strings are dropped. It
	 * gets two elements with an empty first element for "|25 mph", and a single empty element for
	 * "". The last entry has empty "iso", "state" and road-class values and carries only
	 * "country".
	 */
	public static final String speedLimitsJson = 
			"{\n" + 
			"	\"version\": \"20220527\",\n" + 
			"	\"limits\": [\n" + 
			"		{\n" + 
			"			\"iso\": \"us-al\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Alabama\",\n" + 
			"			\"motorway\": \"70 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"55 mph|30 mph\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ak\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Alaska\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"20 mph|20 mph\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-az\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Arizona\",\n" + 
			"			\"motorway\": \"75 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|25 mph\",\n" + 
			"			\"secondary\": \"65 mph|25 mph\",\n" + 
			"			\"tertiary\": \"65 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ar\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Arkansas\",\n" + 
			"			\"motorway\": \"75 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|30 mph\",\n" + 
			"			\"secondary\": \"65 mph|30 mph\",\n" + 
			"			\"tertiary\": \"65 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ca\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"California\",\n" + 
			"			\"motorway\": \"70 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-co\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Colorado\",\n" + 
			"			\"motorway\": \"75 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ct\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Connecticut\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-de\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Delaware\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"50 mph|25 mph\",\n" + 
			"			\"secondary\": \"50 mph|25 mph\",\n" + 
			"			\"tertiary\": \"50 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-fl\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Florida\",\n" + 
			"			\"motorway\": \"70 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ga\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Georgia\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-id\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Idaho\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|35 mph\",\n" + 
			"			\"secondary\": \"55 mph|35 mph\",\n" + 
			"			\"tertiary\": \"55 mph|35 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-il\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Illinois\",\n" + 
			"			\"motorway\": \"70 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-in\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Indiana\",\n" + 
			"			\"motorway\": \"70 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ia\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Iowa\",\n" + 
			"			\"motorway\": \"70 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|25 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ks\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Kansas\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|30 mph\",\n" + 
			"			\"secondary\": \"65 mph|30 mph\",\n" + 
			"			\"tertiary\": \"65 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ky\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Kentucky\",\n" + 
			"			\"motorway\": \"70 mph|\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|35 mph\",\n" + 
			"			\"secondary\": \"55 mph|35 mph\",\n" + 
			"			\"tertiary\": \"55 mph|35 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-la\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Louisiana\",\n" + 
			"			\"motorway\": \"75 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-me\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Maine\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"45 mph|25 mph\",\n" + 
			"			\"secondary\": \"45 mph|25 mph\",\n" + 
			"			\"tertiary\": \"45 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|25 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-md\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Maryland\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"50 mph|30 mph\",\n" + 
			"			\"secondary\": \"50 mph|30 mph\",\n" + 
			"			\"tertiary\": \"50 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ma\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Massachusetts\",\n" + 
			"			\"motorway\": \"65 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"40 mph|30 mph\",\n" + 
			"			\"secondary\": \"40 mph|30 mph\",\n" + 
			"			\"tertiary\": \"40 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-mi\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Michigan\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|25 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-mn\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Minnesota\",\n" + 
			"			\"motorway\": \"70 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|30 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ms\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Mississippi\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|\",\n" + 
			"			\"secondary\": \"65 mph|\",\n" + 
			"			\"tertiary\": \"65 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|25 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-mo\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Missouri\",\n" + 
			"			\"motorway\": \"70 mph|60 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"60 mph|\",\n" + 
			"			\"secondary\": \"60 mph|\",\n" + 
			"			\"tertiary\": \"60 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-mt\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Montana\",\n" + 
			"			\"motorway\": \"80 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"70 mph|25 mph\",\n" + 
			"			\"secondary\": \"70 mph|25 mph\",\n" + 
			"			\"tertiary\": \"70 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ne\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Nebraska\",\n" + 
			"			\"motorway\": \"75 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|\",\n" + 
			"			\"secondary\": \"65 mph|\",\n" + 
			"			\"tertiary\": \"65 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"|25 mph\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nv\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Nevada\",\n" + 
			"			\"motorway\": \"80 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"70 mph|\",\n" + 
			"			\"secondary\": \"70 mph|\",\n" + 
			"			\"tertiary\": \"70 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nh\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"New Hampshire \",\n" + 
			"			\"motorway\": \"65 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|35 mph\",\n" + 
			"			\"secondary\": \"55 mph|35 mph\",\n" + 
			"			\"tertiary\": \"55 mph|35 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nj\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"New Jersey\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"50 mph|25 mph\",\n" + 
			"			\"secondary\": \"50 mph|25 mph\",\n" + 
			"			\"tertiary\": \"50 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nm\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"New Mexico\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ny\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"New York\",\n" + 
			"			\"motorway\": \"65 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nc\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"North Carolina\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-nd\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"North Dakota\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|\",\n" + 
			"			\"secondary\": \"65 mph|\",\n" + 
			"			\"tertiary\": \"65 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-oh\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Ohio\",\n" + 
			"			\"motorway\": \"70 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"65 mph|\",\n" + 
			"			\"trunk\": \"65 mph|\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ok\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Oklahoma\",\n" + 
			"			\"motorway\": \"75 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"|25 mph\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-or\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Oregon\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-pa\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Pennsylvania\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|\",\n" + 
			"			\"secondary\": \"55 mph|\",\n" + 
			"			\"tertiary\": \"55 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ri\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Rhode Island\",\n" + 
			"			\"motorway\": \"65 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-sc\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"South Carolina\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|30 mph\",\n" + 
			"			\"secondary\": \"55 mph|30 mph\",\n" + 
			"			\"tertiary\": \"55 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-sd\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"South Dakota\",\n" + 
			"			\"motorway\": \"80 mph|80 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|25 mph\",\n" + 
			"			\"secondary\": \"65 mph|25 mph\",\n" + 
			"			\"tertiary\": \"65 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-tn\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Tennessee\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|\",\n" + 
			"			\"secondary\": \"65 mph|\",\n" + 
			"			\"tertiary\": \"65 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-tx\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Texas\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"60 mph|30 mph\",\n" + 
			"			\"secondary\": \"60 mph|30 mph\",\n" + 
			"			\"tertiary\": \"60 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-ut\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Utah\",\n" + 
			"			\"motorway\": \"75 mph|65 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-vt\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Vermont\",\n" + 
			"			\"motorway\": \"65 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"50 mph|\",\n" + 
			"			\"secondary\": \"50 mph|\",\n" + 
			"			\"tertiary\": \"50 mph|\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-va\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Virginia\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|35 mph\",\n" + 
			"			\"secondary\": \"55 mph|35 mph\",\n" + 
			"			\"tertiary\": \"55 mph|35 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-wa\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Washington\",\n" + 
			"			\"motorway\": \"70 mph|60 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"50 mph|25 mph\",\n" + 
			"			\"secondary\": \"50 mph|25 mph\",\n" + 
			"			\"tertiary\": \"50 mph|25 mph\",\n" + 
			"			\"unclassified\": \"50 mph|25 mph\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-wv\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"West Virginia\",\n" + 
			"			\"motorway\": \"70 mph|55 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-wi\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Wisconsin\",\n" + 
			"			\"motorway\": \"70 mph|70 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"55 mph|25 mph\",\n" + 
			"			\"secondary\": \"55 mph|25 mph\",\n" + 
			"			\"tertiary\": \"55 mph|25 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"us-wy\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"Wyoming\",\n" + 
			"			\"motorway\": \"75 mph|75 mph\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"65 mph|30 mph\",\n" + 
			"			\"secondary\": \"65 mph|30 mph\",\n" + 
			"			\"tertiary\": \"65 mph|30 mph\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		},\n" + 
			"		{\n" + 
			"			\"iso\": \"\",\n" + 
			"			\"country\": \"United States\",\n" + 
			"			\"state\": \"\",\n" + 
			"			\"motorway\": \"\",\n" + 
			"			\"motorway_link\": \"\",\n" + 
			"			\"trunk\": \"\",\n" + 
			"			\"primary\": \"\",\n" + 
			"			\"secondary\": \"\",\n" + 
			"			\"tertiary\": \"\",\n" + 
			"			\"unclassified\": \"\",\n" + 
			"			\"residential\": \"\",\n" + 
			"			\"living_street\": \"\"\n" + 
			"		}\n" + 
			"	]\n" + 
			"}";

	/**
	 * Returns the same constant text on every call, with no parsing or copying; Java strings are
	 * immutable, so callers cannot change the shared table through the result. Because the method
	 * is declared in this class, a caller that uses it gets the text from this class's compiled
	 * code. A caller that reads the field directly may have the constant inlined into its own
	 * class file. Being static and final, the method cannot be hidden by a subclass.
	 */
	public static final String getSpeedLimitsJson()
	{
		// The value is a compile-time constant built from literals, so the Java compiler can copy
		// it into any class that reads the field directly, and such classes keep the old text
		// until they are recompiled. As one constant it must fit within the class file limit of
		// 65535 bytes of modified UTF-8. When adding an entry, keep a comma between objects and
		// none after the last one, or the text stops being valid JSON.
		return SpeedLimitTable.speedLimitsJson;
	}
}
