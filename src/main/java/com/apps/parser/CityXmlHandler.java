/*
 * A SAX handler that copies observation data from XML into forecasts the repository already holds.
 * A "city" element looks up the existing forecast by its numeric id and makes it current. A
 * following "observation" element writes its attributes into that current forecast.
 */
package com.apps.parser;

import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.CityForecast;
import com.apps.weather.CityForecast2;
import com.apps.weather.ForecastRepository;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CityXmlHandler extends DefaultHandler {

	private CityForecast currentCity;
	private String cityName="";
	private ForecastRepository cityProvider;
	
	@Override
	public void startDocument()
	{

	}

	@Override
	public void endDocument()
	{

	}
	
	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts)
	{
		
		if(localName.equals("city"))	
		{
			CityForecast city = new CityForecast2();
			cityName = atts.getValue("name");
			city.setName(atts.getValue("name"));
			cityProvider = ServiceLocator.instance.getService(ForecastRepository.class.getName());
			// The repository's own instance becomes current, so the observation below updates it
			// in place. A missing or non-numeric id attribute makes parseInt throw.
			currentCity = cityProvider.getCity(Integer.parseInt(atts.getValue("id")));
			
			return;
		}
		if(localName.equals("observation"))	
		{
			// An observation that comes before any city element finds currentCity null and throws.
			currentCity.setDefaultCondition(WeatherUtils.toCondition(atts.getValue("cd")));
			currentCity.setTemperature(Integer.parseInt(atts.getValue("temp")));
			// Humidity is stored through setGmtLag as a ready-made label. For example, hum="80"
			// gives "Humidité :80%".
			currentCity.setGmtLag("Humidit\u00e9 :" + atts.getValue("hum")+"%");
			String dateTimeString = atts.getValue("time");
			currentCity.setObservationTime(dateTimeString);

			// Each numeric attribute must be present and an integer, or parseInt throws and
			// parsing stops.
			currentCity.setPrecipitation(Integer.parseInt(atts.getValue("precipitation")));
			currentCity.setLastUpdated(atts.getValue("cdtext"));
			currentCity.setPressure(Integer.parseInt(atts.getValue("pressure")));
			currentCity.setUvIndex(Integer.parseInt(atts.getValue("uv")));
			currentCity.setWindSpeed(Integer.parseInt(atts.getValue("sp")));
			// The direction is read as an integer and converted by toWindDirection.
			currentCity.setPrevailingWind(WeatherUtils.toWindDirection(Integer.parseInt(atts.getValue("dir"))));
		}	
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		

	}

	@Override
	public void characters(char ch[], int start, int length)
	{
		

	}
}
