/*
 * A payload with one city's hourly forecast, a map from hour start (epoch ms) to Weather; equality
 * and hashing add the map and the city to what the base payload compares.
 */
package com.galteria.phone_state;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.HashMap;

/**
 * The hourly forecast of one city for the watch's weather complication, keyed by the start of each
 * hour in epoch ms.
 */
public class WeatherComplicationData extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * A HashMap keeps no order, so reading the hours in time order needs the keys sorted, e.g.
     * 3600000 before 7200000.
     */
    private HashMap<Long, Weather> weatherStateForecast;
    private String cityName;

    public WeatherComplicationData() {
    }

    public HashMap<Long, Weather> getWeatherStateForecast() {
        return weatherStateForecast;
    }

    public void setWeatherStateForecast(HashMap<Long, Weather> weatherStateForecast) {
        this.weatherStateForecast = weatherStateForecast;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast needs super.equals to have turned away other classes. Maps are equal when they
        // hold the same keys with equal Weather values, whatever their order.
        WeatherComplicationData other = (WeatherComplicationData) obj;
        return new EqualsBuilder().append(weatherStateForecast, other.weatherStateForecast)
                .append(cityName, other.cityName).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(weatherStateForecast)
                .append(cityName).toHashCode();
    }
}
