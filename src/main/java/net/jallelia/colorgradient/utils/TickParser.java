package net.jallelia.colorgradient.utils;

/**
 * Provides some methods to parse server ticks to real time. Tick is a tiny bit
 * of time in Minecraft, 1 second is counted as 20 ticks.
 *
 */
public class TickParser
{

    public static void main(String[] args)
    {
        System.out.println(fullFormat(900000000));
        System.out.println(shortFormat(900000000));
    }

    /**
     * Represents all parts of real time.
     *
     */
    protected static class TickTiming
    {

        private int years;
        private int months;
        private int weeks;
        private int days;

        private int hours;
        private int minutes;
        private int seconds;

        protected TickTiming(int years, int months, int weeks, int days, int hours, int minutes, int seconds)
        {
            this.years = years;
            this.months = months;
            this.weeks = weeks;
            this.days = days;

            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getYears()
        {
            return years;
        }

        public int getMonths()
        {
            return months;
        }

        public int getWeeks()
        {
            return weeks;
        }

        public int getDays()
        {
            return days;
        }

        public int getHours()
        {
            return hours;
        }

        public int getMinutes()
        {
            return minutes;
        }

        public int getSeconds()
        {
            return seconds;
        }

    }

    /**
     * Parses ticks to real time and makes a detailed String.
     *
     * @param tick Server ticks
     * @return Real time in String
     */
    public static String fullFormat(long tick)
    {
        // Zero or negative ticks give an empty string rather than "0s".
        if (tick <= 0)
        {
            return "";
        }

        TickTiming timing = toRealTime(tick);

        // All seven parts are always shown, zeros included.
        return timing.getYears() + "y " + timing.getMonths() + "M " + timing.getWeeks() + "w "
                + timing.getDays() + "d " + timing.getHours() + "h " + timing.getMinutes() + "m " + timing.getSeconds() + "s";
    }

    /**
     * Parses ticks to real time and keeps only the non-zero parts.
     *
     * @param tick Server ticks
     * @return Real time in String
     */
    public static String roundFormat(long tick)
    {
        // Below 20 ticks every part is zero, so the result is empty too.
        if (tick <= 0)
        {
            return "";
        }

        TickTiming timing = toRealTime(tick);

        // Zero parts are left out. When seconds are zero the text ends with a space; for example
        // 72000 ticks gives "1h ".
        return (timing.getYears() > 0 ? (timing.getYears() + "y ") : "")
                        + (timing.getMonths() > 0 ? (timing.getMonths() + "M ") : "")
                        + (timing.getWeeks() > 0 ? (timing.getWeeks() + "w ") : "")
                        + (timing.getDays() > 0 ? (timing.getDays() + "d ") : "")
                        + (timing.getHours() > 0 ? (timing.getHours() + "h ") : "")
                        + (timing.getMinutes() > 0 ? (timing.getMinutes() + "m ") : "")
                        + (timing.getSeconds() > 0 ? (timing.getSeconds() + "s") : "");
    }

    /**
     * Parses ticks to real time and keeps only the largest non-zero part and
     * the one after it.
     *
     * @param tick Server ticks
     * @return Real time in String
     */
    public static String shortFormat(long tick)
    {
        if (tick <= 0)
        {
            return "";
        }

        TickTiming timing = toRealTime(tick);

        // The second unit is printed even when zero; for example 72000 ticks gives "1h 0m".
        if (timing.getYears() > 0)
        {
            return timing.getYears() + "y " + timing.getMonths() + "M";
        } else if (timing.getMonths() > 0)
        {
            return timing.getMonths() + "M " + timing.getWeeks() + "w";
        } else if (timing.getWeeks() > 0)
        {
            return timing.getWeeks() + "w " + timing.getDays() + "d";
        } else if (timing.getDays() > 0)
        {
            return timing.getDays() + "d " + timing.getHours() + "h";
        } else if (timing.getHours() > 0)
        {
            return timing.getHours() + "h " + timing.getMinutes() + "m";
        } else if (timing.getMinutes() > 0)
        {
            return timing.getMinutes() + "m " + timing.getSeconds() + "s";
        } else if (timing.getSeconds() > 0)
        {
            return timing.getSeconds() + "s";
        }

        return "";
    }

    private static TickTiming toRealTime(long tick)
    {
        // 20 ticks per second, with leftover ticks dropped; for example 39 ticks gives 1 second.
        int seconds = (int) (tick / 20);
        int minutes = 0;
        // Each unit carries over into the next. For example 1728000 ticks gives 86400 s, then 1440
        // min, then 24 h, then 1 day with everything else zero.
        if (seconds >= 60)
        {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        int hours = 0;
        if (minutes >= 60)
        {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        int days = 0, totalDays = 0;
        if (hours >= 24)
        {
            days = hours / 24;
            hours = hours % 24;
            totalDays = days;
        }
        int weeks = 0;
        if (days >= 7)
        {
            weeks = days / 7;
            days = days % 7;
        }
        int months = 0;
        // Months are counted from the total days in blocks of 30, so a year here is 12 such
        // months, or 360 days. Weeks and days are then what is left after the months.
        if (totalDays >= 30)
        {
            months = totalDays / 30;
            weeks = totalDays % 30 / 7;
            days = totalDays % 30 % 7;
        }
        int years = 0;
        if (months >= 12)
        {
            years = months / 12;
            months = months % 12;
        }

        return new TickTiming(years, months, weeks, days, hours, minutes, seconds);
    }

}
