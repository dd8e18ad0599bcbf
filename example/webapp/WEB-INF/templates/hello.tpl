<html><body>
<h1>Hello ${name}</h1>
<p>session ${sid}, request ${count}</p>
</body></html>
