package com.telnetor.tools;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class Arguments
{
    private HashSet<String> switches;
    private Hashtable<String, List<String>> options;
    private Vector<String> arguments;

    private HashSet<String> allSwitches;
    private HashSet<String> allOptions;

    /**
     * Maps every alias of a group, the first element included, to that group's first element.
     * Names not listed here map to themselves.
     */
    private Hashtable<String,String> canonicalizer = new Hashtable();

    private Arguments()
    {
    }

    public Arguments(String[] Switches, String[] Options)
    {
        init(Switches, Options, null);
    }

    public Arguments(String[] Switches, String[] Options, String[][] aliases)
    {
        init(Switches, Options, aliases);
    
    }

    private void init(String[] Switches, String[] Options, String[][] aliases)
    {
        switches = new HashSet();
        options = new Hashtable();
        arguments = new Vector();

        allSwitches = new HashSet();
        allOptions = new HashSet();
        // Membership is tested on canonical names, so an alias only works when its group's first
        // element is listed here.
        if (null != Switches) for (String OneSwitch: Switches) allSwitches.add(OneSwitch);
        if (null != Options) for (String OneOption: Options) allOptions.add(OneOption);

        if (null != aliases)
        {
            for (int iGroup = 0; iGroup < aliases.length; iGroup++)
            {
                for (int iElement = 0; iElement < aliases[iGroup].length; iElement++)
                {
                    // A name present in several groups maps to the first element of the last such
                    // group.
                    canonicalizer.put(aliases[iGroup][iElement], aliases[iGroup][0]);
                }
            }
        }
    }

    private String canonicalize(String optOrSwitch)
    {
        String canonicalStr = canonicalizer.get(optOrSwitch);
        return null == canonicalStr ? optOrSwitch : canonicalStr;
    }

    /**
     * Parse the specified String[] for switches, options and arguments.
     * Here, a switch is a command line option that is not followed by some value,
     * it is just a single parameter such as -version.
     * An option is followed by a value to form an assignment like -opt <value>.
     * <br>
     * Each parameter is first mapped to its canonical name using the alias groups.
     * <p>
     * If the parameter is part of the allSwitches set it is stored in the switches.
     * <p>
     * If the parameter is part of the allOptions set the next parameter is stored in the
     * options Hashtable under the option name, unless it is the empty string.
     * If there is no next parameter an ArgumentException is thrown (Option '<parmName>' requires value.)
     * <p>
     * All other parameters are stored in the vector of arguments; empty strings are skipped.
     * <p>
     * If the checkArguments flag is <code>true</code> and a parameter starting with "-"
     * (other than a single "-") is neither a switch nor an option, an ArgumentException
     * is thrown after parsing (Unknown option or switch '<parmName>'.)
     * @param Parms
     * @param checkArguments
     * @throws com.telnetor.tools.ArgumentException
     */
    public void parse(String[] Parms, boolean checkArguments) throws ArgumentException
    {
        // Delete all existing information. The arguments object can be reused.
        switches.clear();
        options.clear();
        arguments.clear();

        String unknownOption = null;
        if (null == Parms)
        {
            // A null array leaves all results empty and throws nothing.
            return;
        }

        for (int ii = 0; ii < Parms.length; ii++)
        {
            String canonicalStr = canonicalize(Parms[ii]);
            // A name listed both as switch and as option is treated as a switch.
            if (allSwitches.contains(canonicalStr))
            {
                switches.add(canonicalStr);
            }
            else if (allOptions.contains(canonicalStr))
            {
                if (ii + 1 == Parms.length) throw new ArgumentException("Option '" + Parms[ii] + "' requires value.");
                // An empty value is consumed but not stored. If no other value is stored for the
                // option, hasOption stays false.
                if (! Parms[ii+1].equals(""))
                {
                    addOption(canonicalStr, Parms[ii+1]);
                }
                // Skips the value, so it is never read as a switch, option or argument, even when
                // it starts with "-".
                ii++;
            }
            else
            {
                if (checkArguments)
                {
                    // Unknown dash parameters still go into arguments. The exception comes only
                    // after the loop, naming the first one, so arguments is complete when it is
                    // caught.
                    if (Parms[ii].startsWith("-")
                    &&  ! Parms[ii].equals("-"))     // a single dash is an argument
                    {
                        if (null == unknownOption) unknownOption = Parms[ii];   // only report first one!
                    }
                }

                if (! Parms[ii].equals(""))
                {
                    arguments.add(Parms[ii]);
                }
            }
        }
        if (null != unknownOption) throw new ArgumentException("Unknown option or switch '" + unknownOption + "'.");
    }

    public boolean hasOption(String OptName)
    {
        // True only when at least one non-empty value was stored.
        return null != options.get(canonicalize(OptName));
    }

    public String getOption(String OptName)
    {
        if (! hasOption(OptName)) return null;
        // First value in command-line order; getOptions returns all of them.
        return getOptions(OptName).get(0);
    }

    public int getOptionAsInt(String OptName, int Default) throws ArgumentException
    {
        if (! hasOption(OptName)) return Default;
        try
        {
            return Integer.parseInt(getOptions(OptName).get(0));
        }
        catch(Exception exc)
        {
            throw new ArgumentException("Option '" + OptName + "' expects an integer argument");
        }
    }

    public List<String> getOptions(String OptName)
    {
        if (! hasOption(OptName)) return null;
        return options.get(canonicalize(OptName));
    }

    private void addOption(String OptName, String OptValue)
    {
        // Repeated options accumulate their values in the order given.
        List optList = getOptions(OptName);
        if (null == optList) optList = new Vector();
        optList.add(OptValue);
        options.put(OptName, optList);
    }

    public Hashtable<String, List<String>> getOptions()
    {
        // Returns the live table, as getSwitches and getArguments return their live collections;
        // the next parse clears them.
        return (options);
    }

    public boolean hasSwitch(String SwitchName)
    {
        return switches.contains(canonicalize(SwitchName));
    }

    public Collection<String> getSwitches()
    {
        return switches;
    }

    public int getArgumentCount()
    {
        return arguments.size();
    }

    public List<String> getArguments()
    {
        return arguments;
    }

    public String getArgument(int Index)
    {
        // An index outside 0..getArgumentCount()-1 throws ArrayIndexOutOfBoundsException.
        return arguments.elementAt(Index);
    }

    public Set<String> getAllSwitches()
    {
        return allSwitches;
    }

    public Set<String> getAllOptions()
    {
        return allOptions;
    }
}
