package jipa;

/**
 * getopt style parser of command line options. A letter followed by ':' in the option string
 * takes an argument, attached (-fx) or as the next word (-m 2); flags may be bundled (-depw).
 * Parsing stops at the first word that is not an option, or after "--".
 */
public class GetOpt {
    public final static String CLASSNAME = "GetOpt";
    public static boolean DEBUG = false;

    private String[] argv;
    private String optstring;
    /**
     * Index of the next word to parse; after the last option, the first non-option argument.
     */
    public int optind = 0;
    /**
     * The argument of the option last returned, or null.
     */
    public String optarg;
    /**
     * Position of the next letter within argv[optind]; 0 when a new word starts.
     */
    private int charind = 0;

    public GetOpt(String[] argv, String optstring) {
        this.argv = argv;
        this.optstring = optstring;
    }

    /**
     * Returns the next option letter, '?' for an unknown option or a missing argument, or -1
     * when no options are left.
     */
    public int getopt() {
        optarg = null;
        if (charind == 0) {
            if (optind >= argv.length || !argv[optind].startsWith("-") || argv[optind].length() < 2)
                return -1;
            if (argv[optind].equals("--")) {
                optind++;
                return -1;
            }
            charind = 1;
        }
        String word = argv[optind];
        char c = word.charAt(charind++);
        int idx = optstring.indexOf(c);
        if (charind >= word.length()) {
            optind++;
            charind = 0;
        }
        if (c == ':' || idx < 0) return '?';
        if (idx + 1 < optstring.length() && optstring.charAt(idx + 1) == ':') {
            if (charind > 0) {
                optarg = word.substring(charind);
                optind++;
                charind = 0;
            } else if (optind < argv.length) {
                optarg = argv[optind++];
            } else {
                return '?';
            }
        }
        if (DEBUG) System.out.println(CLASSNAME+".getopt: option="+c+" optarg="+optarg);
        return c;
    }
}
