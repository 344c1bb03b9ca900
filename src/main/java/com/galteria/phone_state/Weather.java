/*
 * A serialisable value of one hour's weather in one city; each setter stores its value as is, and
 * equals and hashCode cover all four fields, the icon name included.
 */
package com.galteria.phone_state;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * The weather of one hour in one city: temperature, summary and icon name.
 */
public class Weather implements Serializable {

    /**
     * Java serialisation checks this id when reading, so changing it makes bytes written under the
     * old id unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int, so any fraction is dropped before it is set; it is 0 until set.
     */
    private int temperature;
    private String weatherState;
    private String weatherIcon;
    private String cityName;

    public Weather() {
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getWeatherState() {
        return weatherState;
    }

    public void setWeatherState(String weatherState) {
        this.weatherState = weatherState;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Weather)) {
            return false;
        }
        Weather other = (Weather) obj;
        // Two hours with the same temperature and summary but a different icon or city are not
        // equal, and a null string matches only null.
        return new EqualsBuilder().append(temperature, other.temperature).append(weatherState, other.weatherState)
                .append(weatherIcon, other.weatherIcon).append(cityName, other.cityName).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(temperature).append(weatherState).append(weatherIcon)
                .append(cityName).toHashCode();
    }
}
