<a href="http://cfg.adsmogo.net/landing"><img width="300" height="50" src="http://soma.smaato.net/banner.png"/></a>
